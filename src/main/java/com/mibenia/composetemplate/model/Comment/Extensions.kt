/*
 * Creates and saves a new comment for the current user and builds the analytics metadata logged
 * for it. createComment fills the fields from the user, the post and an optional parent comment,
 * then saves in the background. It posts either callback or onError to the main thread and logs
 * Comment_Success or Comment_Error, with metadata from metaForComment when available.
 */
package com.mibenia.composetemplate.model.Comment

import android.os.Handler
import android.os.Looper
import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.Services.Analytics.logEvent
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.utility.SafePrint
import com.parse.ParseObject

fun Comment.Companion.createComment(
    content: String,
    post: Post?,
    videoURL: String? = null,
    commentRepliedTo: Comment? = null,
    onError: (Exception) -> Unit,
    callback: (comment: Comment?) -> Unit
) {
    // The lock is the Comment companion, and it covers only the synchronous setup;
    // saveInBackground returns at once, so saves from two calls can still overlap.
    synchronized(this) {
        try {
            val tempUser = User.current()
            // With no signed-in user nothing is saved, and onError is posted to the main looper.
            if (tempUser == null) {
                SafePrint("#createComment: No user found")
                Handler(Looper.getMainLooper()).post {
                    onError(Exception("No user found"))
                }
            } else {
                println("#createComment: User found: ${tempUser.username}")
                val comment = Comment()

                // Attach parent post
                post?.objectId?.let { id ->
                    comment.parent = ParseObject.createWithoutData(
                        Post::class.java,
                        id
                    )
                }

                // Attach current user
                User.current()?.objectId?.let { id ->
                    comment.user = ParseObject.createWithoutData(
                        User::class.java,
                        id
                    )
                }

                // creator stores the user's objectId as a plain string beside the user pointer.
                comment.creator = tempUser.objectId
                comment.swiftVersion = true
                comment.firstSave = true
                comment.username = tempUser.username
                comment.content = content
                comment.replyDepth = 0

                // The depth is 1 for any reply, even a reply to a reply, because the replied-to
                // comment's own replyDepth is never read.
                if (commentRepliedTo != null) {
                    comment.commentRepliedTo = ParseObject.createWithoutData(Comment::class.java, commentRepliedTo.objectId)
                    comment.replyDepth = 1
                }

                if (videoURL != null) {
                    comment.videoURL = videoURL
                }

                // toMutableList copies the post's notify list, so later edits to the comment's
                // list leave the post's list alone.
                post?.let {
                    comment.post = it.objectId
                    comment.postContent = it.content
                    comment.notify = it.notify?.toMutableList()
                }

                println("#createComment: Comment object created")

                comment.saveInBackground { e ->
                    if (e == null) {
                        println("#createComment: Comment saved successfully")
                        // The UI callback is queued before the analytics event is logged.
                        Handler(Looper.getMainLooper()).post {
                            callback(comment)
                        }
                        SidekickAnalytics.shared.logEvent(
                            "Comment_Success",
                            comment.takeIf {
                                // When this condition is false, the event is logged with an empty
                                // map.
                                it.objectId == User.current()?.objectId || !it.keySet()
                                    .isNullOrEmpty()
                            }?.metaForComment() ?: mutableMapOf<String, Any>()
                        )
                    } else {
                        println("#createComment: Error saving comment: ${e.localizedMessage}")
                        val errorMeta = comment.takeIf {
                            it.objectId == User.current()?.objectId || !it.keySet()
                                .isNullOrEmpty()
                        }?.metaForComment() ?: mutableMapOf()
                        // The error text is added on top of whatever comment fields were
                        // collected.
                        errorMeta["error"] = e.localizedMessage
                        SidekickAnalytics.shared.logEvent(
                            "Comment_Error",
                            errorMeta
                        )
                        Handler(Looper.getMainLooper()).post {
                            onError(e)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // This catch covers only setup errors thrown before the save starts; save failures
            // arrive through the saveInBackground callback.
            println("#createComment: Exception occurred - ${e.localizedMessage}")
            Handler(Looper.getMainLooper()).post {
                onError(e)
            }
        }
    }
}

/**
 * Includes only non-null fields and renames post to postId. For example, a comment with only
 * username and content set yields a map with just those two entries.
 */
fun Comment.metaForComment(): MutableMap<String, Any> {
    val map = mutableMapOf<String, Any>()

    val username = this@metaForComment.username
    if (username != null) {
        map["username"] = username
    }
    val content = this@metaForComment.content
    if (content != null) {
        map["content"] = content
    }
    val creator = this@metaForComment.creator
    if (creator != null) {
        map["creator"] = creator
    }
    val postId = this@metaForComment.post
    if (postId != null) {
        map["postId"] = postId
    }

    val postContent = this@metaForComment.postContent
    if (postContent != null) {
        map["postContent"] = postContent
    }

    return map
}
