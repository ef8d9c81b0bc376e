package com.mibenia.composetemplate

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.Post.ViewModel.NotificationsViewModel
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.topUserQuery
import com.parse.ParseQuery
import com.parse.ParseUser
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The notifications list shows my posts that others commented on, the latest commented first, and its search finds
 * members; Top Members lists the commenters (the server derives what both read).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi")
class NotificationsUiTest : AppUiTest() {
    @Test
    fun othersCommentsShowInNotificationsAndTopMembers() {
        lateinit var post: Post
        lateinit var newer: Post
        val me = signUpAndLeave {
            post = createImagePost("Week one " + UUID.randomUUID().toString().take(8))
            newer = createImagePost("Week two " + UUID.randomUUID().toString().take(8))
        }
        val commenters = (1..2).map { n -> signUpOtherUser { if (n == 1) commentOn(newer, "Keep going"); commentOn(post, "Proud of you $n") } }
        val member = signUpOtherUser()
        val namePart = member.username!!.take(7)
        val otherMember = signUpOtherUser { ParseUser.getCurrentUser().apply { put("username", namePart + "z") }.save() }
        val saved = ParseQuery.getQuery(Post::class.java).include("firstComment").get(post.objectId)
        assertEquals(2, saved.commentCount)
        assertEquals("Proud of you 1", saved.firstComment?.content)

        logInAgain(me)
        rule.onNode(hasText("Chats") and isSelectable()).performClick()
        // The post's cell: "@" and its first comment's author, or "@" alone where this device still holds the post
        // as it made it (without the server's first comment).
        idleUntil("notifications") { NotificationsViewModel.shared.list.map { it.objectId }.containsAll(listOf(post.objectId, newer.objectId)) }
        // The post commented on last comes first, though the other was made after it.
        val order = NotificationsViewModel.shared.list.map { it.objectId }
        assertTrue(order.indexOf(post.objectId) < order.indexOf(newer.objectId))
        idleUntil("notification cell") { listOf("@", "@" + commenters[0].username).any { rule.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() } }

        // Top Members' query finds both commenters on the server (their lastCommentDate and TodaysComments).
        val top = User.topUserQuery().find().map { it.objectId }
        assertTrue(commenters.all { it.objectId in top })

        // The member search: a shorter text finds another member and keeps the one that the longer text found.
        rule.onNode(hasSetTextAction()).performTextInput(member.username!!)
        waitForText("@" + member.username)
        rule.onNode(hasSetTextAction()).performTextReplacement(namePart)
        waitForText("@" + otherMember.username)
        assertTrue(rule.onAllNodesWithText("@" + member.username).fetchSemanticsNodes().isNotEmpty())
    }
}
