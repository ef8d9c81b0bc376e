/*
 * Runs User.authenticate directly for the forgot-password and sign-up paths and keeps every result
 * it reports, so a second or late callback would show up as an extra entry in the returned list.
 */
package com.mibenia.composetemplate.model.User

import com.mibenia.composetemplate.idleUntil
import com.mibenia.composetemplate.initParse
import com.mibenia.composetemplate.signUpFreshUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Forgot password, and sign-up reports once, through User.authenticate against the local Parse Server. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class AuthTest {
    private fun authenticate(fields: User.AuthFields): List<User.AuthResult> {
        val results = mutableListOf<User.AuthResult>()
        User.authenticate(fields, RuntimeEnvironment.getApplication(), CoroutineScope(Dispatchers.Main)) { results.add(it) }
        idleUntil("authenticate $fields") { results.isNotEmpty() }
        // After the first result, sleeps 300 ms and runs the looper once more, so a callback
        // arriving late is still collected before the list is returned.
        Thread.sleep(300); idleUntil("late callbacks") { true }
        return results
    }

    // Sign-up, log-in (wrong, then right password) and log-out run from the UI: AuthUiTest, SettingsUiTest.
    @Test
    fun forgotPasswordSendsResetEmail() {
        val email = signUpFreshUser().email!!
        // The reset request must report exactly one PasswordSent carrying the same email.
        assertEquals(listOf(User.PasswordSent(email)), authenticate(User.ForgotPassword(email)))
    }

    @Test
    fun signUpReportsSuccessOnce() {
        initParse()
        // nanoTime keeps the name unique across runs against the same backend, so the sign-up
        // cannot clash with an existing account.
        val name = "once" + System.nanoTime()
        val results = authenticate(User.SignUp(name, "$name@example.com", "5550100", "secret1"))
        assertEquals(1, results.size)
        assertTrue(results.single() is User.Success)
    }
}
