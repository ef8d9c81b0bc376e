package com.mibenia.composetemplate

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.authenticate
import com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel.AuthFormViewModel
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel
import com.parse.ParseQuery
import com.parse.ParseUser
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Sign up and log in through the auth sheet's form, signed out. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi")
class AuthUiTest : AppUiTest() {
    // The app's own log-out (it resets the app's signed-in state too). The auth sheet and its form live in
    // singletons across activities: close them and set the form back as a fresh start shows it.
    @After
    fun logOut() {
        var done = false
        User.authenticate(User.LogOut(), RuntimeEnvironment.getApplication(), CoroutineScope(Dispatchers.Main)) { done = true }
        idleUntil("log out") { done }
        ModalViewModel.ModalType.auth.hideSheet()
        AuthFormViewModel.shared.setAuthType(AuthFormViewModel.AuthState.GoogleSignIn())
    }

    private fun tap(text: String) { waitForText(text); rule.onNodeWithText(text).performClick() }

    private fun toast(): String? {
        rule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /** Signed out, the journey sheet's Sign Up opens the auth sheet; its email form is the sign-up form. */
    private fun openSignUpForm() {
        tap("Sign Up")
        tap("Sign In With Email Instead")
        rule.waitUntil(10_000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 4 }
    }

    /** Fills the form's fields in their order (sign up: username, email, phone, password; log in: email, password). */
    private fun fill(vararg values: String) =
        values.forEachIndexed { i, v -> rule.onAllNodes(hasSetTextAction())[i].performTextReplacement(v) }

    @Test
    fun signUpThroughFormCreatesAndSignsInUser() {
        val name = "ui" + UUID.randomUUID().toString().take(8)
        openSignUpForm()
        fill(name, "$name@example.com", "5550100123", "secret1")
        tap("Sign Up")
        idleUntil("signed up") { ParseUser.getCurrentUser()?.username == name }
        val saved = ParseQuery.getQuery(User::class.java).whereEqualTo("username", name).first
        assertEquals("$name@example.com" to "5550100123", saved.email to saved.phone)
        // The form's fields are kept for next time, but not the password.
        val app = RuntimeEnvironment.getApplication()
        val prefs = app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
        idleUntil("fields kept") { prefs.getString(app.getString(R.string.sidekick_username), null) == name }
        assertFalse(prefs.all.values.contains("secret1"))
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Welcome To", substring = true).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun emptyFieldShowsItsErrorAndSignsNoOneUp() {
        val name = "ui" + UUID.randomUUID().toString().take(8)
        openSignUpForm()
        fill("", "$name@example.com", "5550100123", "secret1")
        tap("Sign Up")
        val error = "Your username must be 3 to 20 letters or numbers"
        assertEquals(error, toast())
        waitForText(error)
        assertNull(ParseUser.getCurrentUser())
    }

    @Test
    fun logInThroughFormAfterWrongPassword() {
        val user = signUpFreshUser()
        logOut()
        openSignUpForm()
        tap("Already have an account? Sign In")
        rule.waitUntil(10_000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 2 }
        fill(user.email!!, "not-the-password")
        tap("Sign In")
        assertEquals("Invalid username/password.", toast())
        assertNull(ParseUser.getCurrentUser())
        fill(user.email!!, "secret1")
        tap("Sign In")
        idleUntil("logged in") { ParseUser.getCurrentUser()?.objectId == user.objectId }
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Welcome To", substring = true).fetchSemanticsNodes().isEmpty() }
    }
}
