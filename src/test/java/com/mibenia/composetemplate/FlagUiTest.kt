/*
 * Tests moderation on a live backend. The first test signs up another user with a post, opens that
 * post by link and taps the author's handle. It then flags them through the profile's action sheet
 * and reads the single Flag row back to check sender and reason. The second test makes two
 * accounts over REST on one device id, one frozen, and logs in as the other through
 * User.authenticate. It then polls until the public read entry is gone from that account's ACL.
 */
package com.mibenia.composetemplate

import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.mibenia.composetemplate.model.Flag.Flag
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.authenticate
import com.mibenia.composetemplate.view.ui.navigation.Root
import com.parse.ParseQuery
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Flag a user from their profile's user-actions sheet; the ban check: a user on a frozen account's device is hidden when they log in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi")
class FlagUiTest : AppUiTest() {
    /** What an admin tool would send: the master key (the backend's own, stubs/parse-server). */
    private val masterKey = "X-Parse-Master-Key" to "local-master-key"

    @Test
    fun flagAUserFromTheirProfile() {
        // lateinit lets the post made inside the other user's sign-up block be read once that
        // block has run.
        lateinit var post: Post
        val flagged = signUpOtherUser { post = createImagePost("Rough week " + UUID.randomUUID().toString().take(8)) }
        val me = signUpFreshUser()

        // Opening the post by link puts its author's @username on screen, and tapping it leads to
        // the author's profile.
        rule.runOnUiThread { Root.shared!!.navigate(Uri.parse("https://www.example.com/post/${post.objectId}")) }
        waitForText("@" + flagged.username)
        rule.onAllNodesWithText("@" + flagged.username)[0].performClick()
        idleUntil("profile") { Root.shared?.currentBackStackEntry?.arguments?.getString("userId") == flagged.objectId }
        rule.onNodeWithContentDescription("Open User Action Bottom Sheet").performClick()
        waitForText("Flag user")
        rule.onNodeWithText("Flag user").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("spam")
        rule.onNodeWithText("Confirm").performClick()
        waitForText("Thank you, the user was flagged")

        // single() fails on zero or several flags for this user, so exactly one flag must have
        // been saved.
        val flag = ParseQuery.getQuery(Flag::class.java).whereEqualTo("user", flagged).find().single()
        assertEquals(me.objectId, flag.sender?.objectId)
        assertEquals("spam", flag.reason)
    }

    @Test
    fun userOnAFrozenAccountsDeviceIsHiddenOnLogin() {
        // Both accounts share one random device id, which ties the live account to the frozen one.
        val device = "device-" + UUID.randomUUID()
        val password = "secret1"
        fun user(frozen: Boolean): String {
            val name = "t" + UUID.randomUUID().toString().take(10)
            // The master key lets deviceId and frozeAccount be set directly as the accounts are
            // created.
            parseRest("users", JSONObject().put("username", name).put("password", password)
                .put("deviceId", device).put("frozeAccount", frozen).toString(), headers = mapOf(masterKey))
            return name
        }
        user(frozen = true)
        val name = user(frozen = false)

        // authenticate reports through a callback from a main-dispatcher scope, so result is
        // polled with idleUntil rather than read at once.
        var result: User.AuthResult? = null
        User.authenticate(User.Login(name, password), RuntimeEnvironment.getApplication(), CoroutineScope(Dispatchers.Main)) { result = it }
        idleUntil("log in") { result != null }
        // The cast throws unless the login succeeded, which fails the test at this point.
        val id = (result as User.Success).user.objectId
        // The app's start-of-session checks take the account's public read away (the server keeps a user's own access).
        idleUntil("account hidden") { !parseRest("users/$id", headers = mapOf(masterKey)).getJSONObject("ACL").has("*") }
    }
}
