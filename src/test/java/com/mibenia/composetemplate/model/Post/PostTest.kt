package com.mibenia.composetemplate.model.Post

import com.mibenia.composetemplate.createImagePost
import com.mibenia.composetemplate.idleUntil
import com.mibenia.composetemplate.model.Badge.BadgeType
import com.mibenia.composetemplate.model.BadgeStats.BadgeStats
import com.mibenia.composetemplate.model.BadgeStats.badgeStatsQuery
import com.mibenia.composetemplate.model.Comment.Comment
import com.mibenia.composetemplate.model.Comment.ViewModel.CommentViewModel
import com.mibenia.composetemplate.model.Comment.ViewModel.sendBadge
import com.mibenia.composetemplate.model.Post.ViewModel.CreatePostViewModel
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.saveWithProgress
import com.mibenia.composetemplate.signUpFreshUser
import com.parse.ParseFile
import com.parse.ParseQuery
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J10 create a post with an image, J12 comment and reply, J13 send a badge. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PostTest {

    private fun comment(post: Post, text: String, replyTo: Comment? = null): Comment {
        var comment: Comment? = null
        post.saveComment(text, replyTo, { throw AssertionError(it) }) { comment = it }
        idleUntil("comment $text") { comment != null }
        return comment!!
    }

    @Test
    fun createPostWithImage() {
        val me = signUpFreshUser()
        val post = createImagePost("hello with image")
        val stored = ParseQuery.getQuery(Post::class.java).get(post.objectId)
        assertEquals("hello with image", stored.content)
        assertEquals(me.objectId, stored.creator)
        assertTrue(stored.image!!.data.isNotEmpty())
    }

    @Test
    fun commentReplyAndBadge() {
        val author = signUpFreshUser()
        val post = createImagePost("needs support")
        val first = comment(post, "first")
        val reply = comment(post, "reply", first)
        val stored = ParseQuery.getQuery(Comment::class.java).get(reply.objectId)
        assertEquals(first.objectId, stored.commentRepliedTo?.objectId)
        assertEquals(1, stored.replyDepth)
        assertEquals(setOf(first.objectId, reply.objectId), post.commentsForPost().find().map { it.objectId }.toSet())

        signUpFreshUser()
        val vm: CommentViewModel = runBlocking { first.getViewModel<Comment, CommentViewModel>() }
        var sent: Boolean? = null
        vm.sendBadge(BadgeType(BadgeType.type.loveThis)) { sent = it }
        idleUntil("badge") { sent != null }
        assertEquals(true, sent)
        assertTrue(ParseQuery.getQuery(Comment::class.java).get(first.objectId).badgeSlugs!!.contains("loveThis"))
        idleUntil("badge stats") { BadgeStats.badgeStatsQuery(author as User).find().any { (it.loveThisCount ?: 0) > 0 } }
        assertNotNull(BadgeStats.badgeStatsQuery(author).first)
    }
}
