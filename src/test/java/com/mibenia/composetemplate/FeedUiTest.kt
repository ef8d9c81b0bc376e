package com.mibenia.composetemplate

import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.Post.commentsForPost
import com.mibenia.composetemplate.view.ui.navigation.Root
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A new post shows in the home feed and opens its detail screen; a comment sent from that screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi")
class FeedUiTest : AppUiTest() {
    /** A post by a fresh user, made as the post creation screen makes it. */
    private fun newPost(content: String): Post {
        signUpFreshUser()
        return createImagePost(content)
    }

    @Test
    fun newPostShowsInFeedAndOpensDetail() {
        val text = "Feed post " + UUID.randomUUID().toString().take(8)
        val post = newPost(text)
        waitForText(text)
        rule.onNodeWithText("Show Following Only").assertExists()
        rule.onNodeWithText(text).performClick()
        // The tap navigates from a coroutine posted to the main looper.
        idleUntil("post detail") { Root.shared?.currentBackStackEntry?.arguments?.getString("postId") == post.objectId }
        assertEquals("PostDetailScreen/{postId}", Root.shared!!.currentDestination?.route)
        rule.waitUntil(10_000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Show Following Only").assertDoesNotExist()
        rule.onNodeWithText(text).assertExists()
    }

    @Test
    fun commentSentFromDetailShowsAndIsSaved() {
        val post = newPost("Comment on me " + UUID.randomUUID().toString().take(8))
        // Opened by its post link (as in DeepLinkUiTest), so this test does not rest on the feed.
        rule.runOnUiThread { Root.shared!!.navigate(Uri.parse("https://www.example.com/post/${post.objectId}")) }
        waitForText(post.content!!)
        val comment = "Hang in there " + UUID.randomUUID().toString().take(6)
        rule.onNode(hasSetTextAction()).performClick()
        rule.onNode(hasSetTextAction()).performTextInput(comment)
        rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription("Send").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Send").performClick()
        rule.waitUntil(20_000) {
            rule.onAllNodesWithText(comment).fetchSemanticsNodes().any { !it.config.contains(SemanticsProperties.EditableText) }
        }
        idleUntil("comment saved") { post.commentsForPost().find().any { it.content == comment } }
    }
}
