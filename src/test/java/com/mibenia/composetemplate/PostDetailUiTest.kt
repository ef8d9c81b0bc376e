package com.mibenia.composetemplate

import android.net.Uri
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import com.mibenia.composetemplate.model.BadgeStats.BadgeStats
import com.mibenia.composetemplate.model.BadgeStats.badgeStatsQuery
import com.mibenia.composetemplate.model.Comment.Comment
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.Post.commentsForPost
import com.mibenia.composetemplate.model.Post.saveComment
import com.mibenia.composetemplate.view.ui.navigation.Root
import com.parse.ParseQuery
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** J12 reply to a comment and J13 send a badge on it, from the post detail screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi")
class PostDetailUiTest : AppUiTest() {
    @Test
    fun replyToACommentAndSendItABadge() {
        // Another user's post with a comment of theirs.
        lateinit var post: Post
        var first: Comment? = null
        val author = signUpOtherUser {
            post = createImagePost("Day one " + UUID.randomUUID().toString().take(8))
            post.saveComment("Anyone else?", null, { throw AssertionError(it) }) { first = it }
            idleUntil("comment") { first != null }
        }
        signUpFreshUser()

        rule.runOnUiThread { Root.shared!!.navigate(Uri.parse("https://www.example.com/post/${post.objectId}")) }
        waitForText("Anyone else?")
        // Scrolled to the list's end, so the comment's buttons clear the comment form.
        rule.onNode(hasAnyChild(hasContentDescription("post image"))).performScrollToIndex(2)
        // The Reply button reaches the form once its post's view model is looked up (off the main thread): tap until it does.
        idleUntil("reply banner") {
            rule.onAllNodesWithText("Replying to ", substring = true).fetchSemanticsNodes().isNotEmpty()
                .also { if (!it) rule.onNodeWithText("Reply").performClick() }
        }
        val reply = "Me too " + UUID.randomUUID().toString().take(6)
        rule.onNode(hasSetTextAction()).performTextInput(reply)
        rule.onNodeWithContentDescription("Send").performClick()
        var saved: Comment? = null
        idleUntil("reply saved") {
            saved = post.commentsForPost().find().find { it.content == reply }
            saved != null
        }
        assertEquals(first!!.objectId, saved!!.commentRepliedTo?.objectId)
        assertEquals(1, saved!!.replyDepth)

        // The badge button beside the comment's Reply button (it shows on other users' comments only).
        rule.onNode(hasContentDescription("Open User Action Bottom Sheet") and hasAnySibling(hasText("Reply"))).performClick()
        waitForText("Love This")
        rule.onNodeWithText("Love This").performClick()
        idleUntil("badge on the comment") {
            ParseQuery.getQuery(Comment::class.java).get(first!!.objectId).badgeSlugs?.contains("loveThis") == true
        }
        idleUntil("badge stats") { BadgeStats.badgeStatsQuery(author).find().any { (it.loveThisCount ?: 0) > 0 } }
    }
}
