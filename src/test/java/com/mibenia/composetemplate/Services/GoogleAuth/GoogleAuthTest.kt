/*
 * Signs in through GoogleAuth twice against the backend and checks that the second sign-in finds
 * the first user. The account GoogleAuth reads comes from resources, so a ContextWrapper overrides
 * R.string.google_sign_in_account with a new account string for each run. signIn starts the
 * request, polls until its callback fills the result, and fails on anything but User.Success.
 * After the first sign-in the test logs out, then expects the same objectId back as the current
 * user.
 */
package com.mibenia.composetemplate.Services.GoogleAuth

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import com.mibenia.composetemplate.R
import com.mibenia.composetemplate.idleUntil
import com.mibenia.composetemplate.initParse
import com.mibenia.composetemplate.model.User.User
import com.parse.ParseUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import java.util.UUID

/** Google sign-in (CredentialManager → the local Google account → cloud function) makes a user, then finds it again. Needs the backend. */
@RunWith(RobolectricTestRunner::class)
class GoogleAuthTest {

    @Test
    fun googleSignInCreatesAUserAndSignsTheSameAccountInAgain() {
        // Parse must be set up before GoogleAuth or User are used.
        initParse()
        val app = RuntimeEnvironment.getApplication()
        // This host has no framework credential service, so androidx.credentials uses the provider the manifest names.
        Shadow.extract<ShadowContextImpl>(app.baseContext).removeSystemService(Context.CREDENTIAL_SERVICE)
        val id = UUID.randomUUID().toString().take(8)
        val account = "local-google-$id|g$id@example.com|Gina|Test"   // a new Google account for each run
        val context = object : ContextWrapper(app) {
            val res = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
                // Only this one string id is swapped; every other lookup falls through to the real
                // resources.
                override fun getString(resId: Int) = if (resId == R.string.google_sign_in_account) account else super.getString(resId)
            }
            override fun getResources() = res
        }
        fun signIn(): User {
            var result: User.AuthResult? = null
            GoogleAuth.generateRequest(context, CoroutineScope(Dispatchers.Main), true) { result = it }
            // The callback arrives asynchronously on the main dispatcher, so the looper is idled
            // until it sets `result`.
            idleUntil("Google sign-in", 30_000) { result != null }
            return (result as? User.Success ?: throw AssertionError("sign-in failed: $result")).user
        }

        val first = signIn()
        // The email comes from the account string, so a match shows the user was built from that
        // account.
        assertEquals("g$id@example.com", first.email)
        assertEquals(true, first.googleSignIn)
        // Logging out first means the second sign-in has to look the account up again rather than
        // reuse a session.
        ParseUser.logOut()
        val again = signIn()
        // The same objectId proves the account was found again rather than turned into a second
        // user.
        assertEquals(first.objectId, again.objectId)
        assertEquals(again.objectId, User.current()?.objectId)
    }
}
