/*
 * One end-to-end test against the running backend, built on AppUiTest's sign-up, posting,
 * commenting and log-in helpers. An author makes a post, a second user opens it through a deep
 * link and comments, and the test checks that the backend stored exactly one Butterfly from the
 * commenter. Then the author logs in and out, the commenter logs back in, and the test checks that
 * Home loads that butterfly and the butterfly sheet reports it.
 */
package com.mibenia.composetemplate

import android.net.Uri
import androidx.compose.ui.test.onAllNodesWithText
import com.mibenia.composetemplate.model.Butterfly.Butterfly
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ButterflyModalViewModel
import com.mibenia.composetemplate.view.ui.navigation.Root
import com.parse.ParseQuery
import com.parse.ParseUser
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Support given on another user's post makes a butterfly (the backend's), which the butterfly sheet shows. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi")
class ButterflyUiTest : AppUiTest() {
    @Test
    fun supportGivenShowsInTheButterflySheet() {
        // lateinit because the post is set inside the author's block and read later inside the
        // commenter's block.
        lateinit var post: Post
        val author = signUpAndLeave { post = createImagePost("Hard day " + UUID.randomUUID().toString().take(8)) }
        // Support given from the post's screen.
        val me = signUpAndLeave {
            // The post's web link is handed straight to the shared controller, so the post screen
            // opens the same way a deep link opens it.
            rule.runOnUiThread { Root.shared!!.navigate(Uri.parse("https://www.example.com/post/${post.objectId}")) }
            waitForText(post.content!!)
            commentOn(post, "Sending strength")
        }
        // The query goes by senderId, the commenter; the test never creates a Butterfly itself.
        val made = ParseQuery.getQuery(Butterfly::class.java).whereEqualTo("senderId", me.objectId).find()
        // Comparing whole lists checks for exactly one butterfly: two stored rows would give a
        // two-item list and the assertion would fail.
        assertEquals(listOf(author.objectId to post.objectId), made.map { it.receiverId to it.post?.objectId })

        // A later start, after someone else used the app, loads the butterfly that exists (not by live query).
        logInAgain(author)
        ParseUser.logOut()
        logInAgain(me)
        // Popping the back stack, then waiting for the Home route, returns the commenter to the
        // home screen that loads butterflies.
        rule.runOnUiThread { Root.shared!!.popBackStack() }
        idleUntil("home") { Root.shared?.currentDestination?.route == "Home" }
        val butterflies = UserViewModel.current()!!.butterflyViewModel
        // Recipients load asynchronously, so this waits until the list holds the author alone.
        idleUntil("butterflies loaded") { butterflies.recipients.value.map { it.objectId } == listOf(author.objectId) }
        rule.runOnUiThread { ButterflyModalViewModel.shared.showSheet() }
        // With that one recipient the sheet reads "You supported 1 people this week"; substring
        // matching lets the rest of the line vary.
        idleUntil("butterfly sheet") {
            rule.onAllNodesWithText("You supported 1 people this week", substring = true).fetchSemanticsNodes().isNotEmpty()
        }
        waitForText("Your Recovery Has A Butterfly Effect")
    }
}
