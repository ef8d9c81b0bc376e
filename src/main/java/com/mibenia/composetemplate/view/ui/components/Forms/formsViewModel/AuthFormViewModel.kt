/*
 * Drives an authentication form, where the current AuthState picks which shared field objects
 * appear in the observable fields list and which User.authenticate request is built from their
 * text. changeAuthState is the one place that sets authState and refills fields, so the two stay
 * in step; the init block calls it so the list is filled before first use. onContinueButtonClicked
 * checks the fields, raises isLoading and sends the request. On success it stores the returned
 * user and birthday, then hands every result to the caller and lowers isLoading.
 */
package com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.authenticate
import com.mibenia.composetemplate.view.ui.components.keyboards.keyboardViewModels.EmailKeyboardViewModel
import com.mibenia.composetemplate.view.ui.components.keyboards.keyboardViewModels.KeyboardViewModel
import com.mibenia.composetemplate.view.ui.components.keyboards.keyboardViewModels.PasswordKeyboardViewModel
import com.mibenia.composetemplate.view.ui.components.keyboards.keyboardViewModels.PhoneKeyboardViewModel
import com.mibenia.composetemplate.view.ui.components.keyboards.keyboardViewModels.UsernameKeyboardViewModel

import java.util.Date

import kotlinx.coroutines.CoroutineScope

class AuthFormViewModel : FormViewModel() {
    companion object {
        /**
         * Process-wide instance, so every screen reading shared observes the same authState,
         * fields and loading flag.
         */
        val shared = AuthFormViewModel()
    }

    sealed class Fields {
        private constructor()

        /**
         * Each field is a Kotlin object, so its text lives in one instance shared by every list
         * below and every AuthFormViewModel, and typed text survives a change of state.
         */
        object Username : UsernameKeyboardViewModel()

        object Phone : PhoneKeyboardViewModel()

        object Email : EmailKeyboardViewModel()

        object Password : PasswordKeyboardViewModel()
    }

    /**
     * Each state carries its display texts as defaults; only GoogleSignIn sets isGoogleAuth to
     * true, which makes validateAndReturnErrorIfNeeded skip the field checks.
     */
    sealed class AuthState {
        open val title: String = ""
        open val changeStateMessage: String = ""
        open val isGoogleAuth: Boolean = false

        class GoogleSignIn(override val title: String = "Sign In with Google",override val changeStateMessage: String = "Back To Sign In", override val isGoogleAuth: Boolean = true) : AuthState()
        class SignUp(override val title: String = "Sign Up", override val changeStateMessage: String = "Already have an account? Sign In") : AuthState()
        class Login(override val title: String = "Sign In", override val changeStateMessage: String = "Don't have an account? Sign Up") : AuthState()
        class ForgotPassword(override val title: String = "Reset Password", override val changeStateMessage: String = "Back To Sign In") : AuthState()
    }

    val authState: MutableState<AuthState> = mutableStateOf(AuthState.GoogleSignIn())
    var authenticatedUser = mutableStateOf<User?>(null)
    /**
     * Written only from an authenticated user's non-null birthday, so a null birthday leaves the
     * previous value in place.
     */
    var birthday = mutableStateOf<Date?>(null)
    val isLoading = mutableStateOf(false)

    /**
     * Snapshot list, so Compose readers recompose whenever changeAuthState clears and refills it.
     */
    override var fields: SnapshotStateList<KeyboardViewModel> = mutableStateListOf()

    val signUpFields = mutableListOf<KeyboardViewModel>(
        Fields.Username,
        Fields.Email,
        Fields.Phone,
        Fields.Password,
    )

    val loginFields = mutableListOf<KeyboardViewModel>(
        Fields.Email,
        Fields.Password,
    )

    val forgotPasswordFields = mutableListOf<KeyboardViewModel>(
        Fields.Email
    )

    /**
     * Runs after the property initializers above, so signUpFields already exists when GoogleSignIn
     * copies it into fields.
     */
    init {
        changeAuthState(authState = AuthState.GoogleSignIn())
    }

    /**
     * Sets the state and swaps in its field list.
     */
    fun setAuthType(authType: AuthState) {
        changeAuthState(authType)
    }

    /**
     * Example: called with no argument while in Login, the new state is SignUp; from
     * ForgotPassword or GoogleSignIn it is Login.
     */
    fun changeAuthState(authState: AuthState? = null) {
        // Without an explicit state, switch to the counterpart of the current one
        val newState = authState ?: when (this.authState.value) {
            is AuthState.SignUp -> AuthState.Login()
            is AuthState.Login -> AuthState.SignUp()
            is AuthState.ForgotPassword -> AuthState.Login()
            is AuthState.GoogleSignIn -> AuthState.Login()
        }

        this.authState.value = newState

        // Cleared first so fields holds exactly one state's list, with no entries left from the
        // previous state.
        fields.clear()
        // GoogleSignIn loads the sign-up fields, although validation ignores them in that state.
        when (newState) {
            is AuthState.SignUp -> fields.addAll(signUpFields)
            is AuthState.Login -> fields.addAll(loginFields)
            is AuthState.ForgotPassword -> fields.addAll(forgotPasswordFields)
            is AuthState.GoogleSignIn -> fields.addAll(signUpFields)
        }
    }

    fun onContinueButtonClicked(scope: CoroutineScope, context: Context, errorCallback: (Int?) -> Unit, successCallback :  (User.AuthResult) -> Unit) {
        // When a field is empty, nothing is sent and isLoading stays false.
        if(validateAndReturnErrorIfNeeded(errorCallback)) {
            isLoading.value = true
            authenticate(coroutineScope = scope, context = context){ result ->
                when(result) {
                    is User.Success -> {
                        authenticatedUser.value = result.user
                        result.user.birthday?.let { birthday.value = it }
                    }
                    else -> {}
                }
                // Called for every result, not only User.Success, so the caller must also handle
                // failures.
                successCallback(result)
                // Reset after successCallback, so isLoading is still true while the caller handles
                // the result.
                isLoading.value = false
            }
        }
    }

    private fun authenticate(coroutineScope: CoroutineScope, context: Context, callback: (User.AuthResult) -> Unit) {
        // Reads the field objects directly rather than the fields list, and each state sends only
        // the values its request type takes.
        when (authState.value) {
            is AuthState.SignUp -> User.authenticate(User.SignUp(username = Fields.Username.text.value, email = Fields.Email.text.value, phone = Fields.Phone.text.value, password = Fields.Password.text.value), context, coroutineScope) { callback(it) }
            is AuthState.Login -> User.authenticate(User.Login(email = Fields.Email.text.value, password = Fields.Password.text.value), context, coroutineScope) { callback(it) }
            is AuthState.ForgotPassword -> User.authenticate(User.ForgotPassword(email = Fields.Email.text.value), context, coroutineScope) { callback(it) }
            is AuthState.GoogleSignIn -> User.authenticate(User.GoogleSignIn(), context, coroutineScope) { callback(it) }
        }
    }

    private fun validateAndReturnErrorIfNeeded(errorCallback: (Int?) -> Unit) : Boolean {
        // The Google request is built with no typed values, so the check passes outright.
        if(authState.value.isGoogleAuth) { return true }
        // Stops at the first empty field in list order. For example, in Login with email filled
        // and password empty, it calls Password's onNext if set, passes its errorMessageResource
        // to errorCallback and returns false.
        for(field in fields) {
            if(field.text.value.isEmpty()) {
                field.onNext?.invoke()
                errorCallback(field.errorMessageResource.value)
                return false
            }
        }
        return true
    }
}
