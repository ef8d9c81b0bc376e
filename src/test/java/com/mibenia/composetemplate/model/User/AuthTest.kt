package com.mibenia.composetemplate.model.User

import com.mibenia.composetemplate.idleUntil
import com.mibenia.composetemplate.initParse
import com.mibenia.composetemplate.signUpFreshUser
import com.parse.ParseException
import com.parse.ParseUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** J2-J4, J6 through User.authenticate against the local Parse Server. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class AuthTest {
    private fun authenticate(fields: User.AuthFields): List<User.AuthResult> {
        val results = mutableListOf<User.AuthResult>()
        User.authenticate(fields, RuntimeEnvironment.getApplication(), CoroutineScope(Dispatchers.Main)) { results.add(it) }
        idleUntil("authenticate $fields") { results.isNotEmpty() }
        Thread.sleep(300); idleUntil("late callbacks") { true }
        return results
    }

    @Test
    fun signUpLogInWrongPasswordForgotPasswordLogOut() {
        initParse()
        val user = signUpFreshUser()
        val email = user.email!!
        assertEquals(user.objectId, ParseUser.getCurrentUser()?.objectId)

        val loggedOut = authenticate(User.LogOut())
        assertEquals(listOf(User.LogOutSuccess(true)), loggedOut)
        assertNull(ParseUser.getCurrentUser())

        val wrong = authenticate(User.Login(email, "not-the-password")).single()
        assertEquals(ParseException.OBJECT_NOT_FOUND, ((wrong as User.Error).error as ParseException).code)
        assertNull(ParseUser.getCurrentUser())

        val login = authenticate(User.Login(email, "secret1")).single()
        assertEquals(user.objectId, (login as User.Success).user.objectId)

        assertEquals(listOf(User.PasswordSent(email)), authenticate(User.ForgotPassword(email)))
    }

    @Test
    fun signUpReportsSuccessOnce() {
        initParse()
        val name = "once" + System.nanoTime()
        val results = authenticate(User.SignUp(name, "$name@example.com", "5550100", "secret1"))
        assertEquals(1, results.size)
        assertTrue(results.single() is User.Success)
    }
}
