package com.mibenia.composetemplate

import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Reply to a comment, send a badge on it and edit/delete, from the post detail screen. */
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
        // The author had no stats row: it is built from their badges, this one counted once.
        idleUntil("badge stats") { BadgeStats.badgeStatsQuery(author).find().any { (it.loveThisCount ?: 0) > 0 } }
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } // time for a second save, if any
        val stats = BadgeStats.badgeStatsQuery(author).find().single()
        assertEquals(1, stats.loveThisCount)
        assertEquals(1, stats.totalBadgeCount)
    }

    /** Edit and delete one's own comment and post from their user-actions ("...") sheets. */
    @Test
    fun editAndDeleteOwnCommentAndPost() {
        signUpFreshUser()
        val post = createImagePost("My day " + UUID.randomUUID().toString().take(8))
        var comment: Comment? = null
        post.saveComment("First go", null, { throw AssertionError(it) }) { comment = it }
        idleUntil("comment") { comment != null }
        rule.runOnUiThread { Root.shared!!.navigate(Uri.parse("https://www.example.com/post/${post.objectId}")) }
        waitForText("First go")

        // The post's sheet button comes first, then the comment's.
        fun act(sheet: Int, action: String, edit: Pair<String, String>? = null) {
            rule.onAllNodesWithContentDescription("Open User Action Bottom Sheet")[sheet].performClick()
            waitForText(action)
            rule.onNodeWithText(action).performClick()
            edit?.let { (old, new) -> waitForText(old); rule.onNode(hasSetTextAction() and hasText(old)).performTextReplacement(new) }
            rule.onNodeWithText("Confirm").performClick()
        }
        fun comments() = ParseQuery.getQuery(Comment::class.java).whereEqualTo("objectId", comment!!.objectId)
        fun posts() = ParseQuery.getQuery(Post::class.java).whereEqualTo("objectId", post.objectId)
        act(1, "Edit comment", "First go" to "Second go")
        waitForText("Your comment was updated")
        assertEquals("Second go", comments().find().single().content)
        act(1, "Delete comment")
        idleUntil("comment deleted") { comments().count() == 0 }
        act(0, "Edit post", post.content!! to "My better day")
        waitForText("Your post was updated")
        assertEquals("My better day", posts().find().single().content)
        act(0, "Delete post")
        idleUntil("post deleted") { posts().count() == 0 }
    }
}
