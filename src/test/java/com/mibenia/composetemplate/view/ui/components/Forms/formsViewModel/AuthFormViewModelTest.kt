/*
 * Tests the form's field checks after a mode switch: field values are set while in Login mode,
 * then the form is switched to SignUp, and pressing continue must report the username error
 * instead of authenticating.
 */
package com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.mibenia.composetemplate.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The sign-in form checks every field of the state it shows before it authenticates. */
@RunWith(RobolectricTestRunner::class)
class AuthFormViewModelTest {
    @Test
    fun signUpAfterSwitchingFromSignInChecksTheUsername() {
        val model = AuthFormViewModel()
        model.changeAuthState(AuthFormViewModel.AuthState.Login())
        // The values are set through the Fields entries, which the form reads when it validates;
        // the empty username is the one invalid field.
        AuthFormViewModel.Fields.Email.text.value = "someone@example.com"
        AuthFormViewModel.Fields.Password.text.value = "secret123"
        AuthFormViewModel.Fields.Username.text.value = ""

        // setAuthType, not changeAuthState, is the switch this test covers.
        model.setAuthType(AuthFormViewModel.AuthState.SignUp())
        var error: Int? = null
        model.onContinueButtonClicked(
            CoroutineScope(Dispatchers.Main),
            ApplicationProvider.getApplicationContext<Context>(),
            { error = it }
        ) { throw AssertionError("authenticated with an empty username") }

        assertEquals(R.string.error_invalid_username, error)
        // A rejected field must not leave the form in its loading state.
        assertFalse(model.isLoading.value)
    }
}
