/*
 * Extends Post with creation, commenting, channel and ACL setup, local comment bookkeeping, and
 * selection of a post needing support. createPost saves a new post and, on success, logs
 * analytics, runs setChannelData and bumps the user's post count. setChannelData fetches the
 * default group, applies its ACL and saves again. getPostForSupport runs firstPostForSupport and
 * passes the results through decideNextPost. decideNextPost prefers the oldest post with zero
 * comments, otherwise the newest one whose notify list lacks the current user.
 */
package com.mibenia.composetemplate.model.Post

import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.Services.Analytics.logEvent
import com.mibenia.composetemplate.model.Comment.Comment
import com.mibenia.composetemplate.model.Comment.createComment
import com.mibenia.composetemplate.model.Group.Group
import com.mibenia.composetemplate.model.Group.getDefaultGroup
import com.mibenia.composetemplate.model.Post.ViewModel.CreatePostViewModel
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.incrementPostCount
import com.mibenia.composetemplate.utility.SafePrint
import com.mibenia.composetemplate.utility.getTimeAgo
import com.parse.ParseACL
import com.parse.ParseException

import java.util.Date

// Analytics events
private const val ANALYTICS_POST_SUCCESS = "Post_Success"
private const val ANALYTICS_POST_ERROR = "Post_Error"

// Create a new post
fun Post.Companion.createPost(
    content: String,
    image: CreatePostViewModel.SaveAbleImage,
    completion: (Post?, ParseException?) -> Unit
) {
    // With no logged-in user the function returns at once, and completion is never called.
    val currentUser = User.current() ?: return
    val post = Post().apply {
        val aspectRatio = image.aspectRatio
        SafePrint("aspect ratio in createPost: $aspectRatio")
        SafePrint("image in createPost: ${image.parseFile.url}")

        this.content = content
        this.aspectRatio = aspectRatio
        this.image = image.parseFile
        poster = currentUser
        username = currentUser.username ?: "anonymous"
        // The poster goes into notifyReact and, when it has an id, into notify; addUnique keeps
        // either list free of duplicates.
        addUnique("notifyReact", currentUser)

        currentUser.objectId?.let { userId ->
            creator = userId
            addUnique("notify", userId)
        }
    }

        post.saveInBackground { e ->
            if (e == null) {
                SidekickAnalytics.shared.logEvent(
                    ANALYTICS_POST_SUCCESS,
                    post.metaForPost() ?: mutableMapOf()
                )
                SafePrint("post created successfully")
                // completion fires before setChannelData and the post-count increment, so the
                // caller gets the post before its channel and ACL are set.
                completion(post, null)
                post.setChannelData()
                User.current()?.incrementPostCount()
            } else {
                SafePrint("error creating post: ${e.localizedMessage}")
                completion(null, e)
                // Falls back to an empty map when metaForPost finds no fields, then attaches the
                // error message before logging.
                val meta = post.takeIf { it.objectId == User.current()?.objectId || it.keySet().isNotEmpty() }
                    ?.metaForPost() ?: mutableMapOf()
                meta["error"] = e.localizedMessage
                SidekickAnalytics.shared.logEvent(ANALYTICS_POST_ERROR, meta)
            }
        }
}

fun Post.saveComment(
    content: String,
    commentRepliedTo: Comment? = null,
    onError: (Exception) -> Unit,
    callback: (Comment) -> Unit
) {
    try {
        SafePrint("#sendComment: Attempting to create comment")
        // Exceptions thrown synchronously go to onError; a null comment handed to the inner
        // callback is dropped without calling callback.
        Comment.createComment(
            content = content,
            post = this,
            commentRepliedTo = commentRepliedTo,
            onError = onError,
            callback = {
                SafePrint("#sendComment: Comment created successfully")
                it?.let(callback)
            }
        )
    } catch (e: Exception) {
        SafePrint("#sendComment: Exception occurred - ${e.localizedMessage}")
        onError(e)
    }
}

fun Post.setChannelData() {
    // Fetch and set the default group
    Group.getDefaultGroup { group ->
        channel = group

        // Set ACL only if there is new data
        if (channel?.keySet()?.isNotEmpty() == true) {
            // Copies the channel's ACL only when the fetched group has fields; setACLForPost below
            // then sets the post's ACL from the channel's privacy.
            setACL(channel?.getACL())
        }

        channel?.getObjectId()?.let { channelId = it }
        // Call setACLForPost after getting the channel
        setACLForPost()
        // A second save persists the channel, channelId and ACL assigned after createPost's first
        // save.
        saveInBackground()
    }
}

fun Post.setACLForPost() {
    val acl = ParseACL()
    // A private channel denies public read and write; a missing channel or null isPrivate counts
    // as public.
    acl.setPublicReadAccess(!(channel?.isPrivate ?: false))
    acl.setPublicWriteAccess(!(channel?.isPrivate ?: false))
    setACL(acl)
}

// Update post from comment
suspend fun Post.updatePostFromComment(comment: Comment, callback: (ParseException?) -> Unit) {
    SafePrint("#updatePostFromComment: Starting updatePostFromComment")

    // Update lastRead timestamp
    protectedViewModel().setLastRead()

    // Add user to notify
    comment.user?.let { user ->
        SafePrint("#updatePostFromComment: Adding user to notifyReact")
        user.getObjectId()?.let { userId ->
            SafePrint("#updatePostFromComment: Adding user to notify")
            addUnique("notify", userId)
        }
    }

    comment.getObjectId()?.let {
        println("#updatePostFromComment: Adding comment to comments")
    }

    // Update localCommentCount
    if (localCommentCount != null) {
        println("#updatePostFromComment: Incrementing localCommentCount")
        // Counts the comment locally: a count of 4 becomes 5, and a missing count starts at 1.
        localCommentCount = (localCommentCount ?: 0) + 1
    } else {
        println("#updatePostFromComment: Setting localCommentCount to 1")
        localCommentCount = 1
    }

    println("#updatePostFromComment: Adding comment to fullComment")
    saveInBackground { e ->

        if (e == null) {
            println("#updatePostFromComment: Post updated successfully")
            callback(null)
        } else {
            println("#updatePostFromComment: Error updating post ${e.localizedMessage}")
            println("#updatePostFromComment error = ${e.message}, code = ${e.code} stacktrace = ${e.stackTrace}")
            println(e.stackTrace)
            callback(e)
        }
    }

}

// Get post for support
fun Post.Companion.getPostForSupport(callback: (Post?) -> Unit) {
    firstPostForSupport()
        .findInBackground { posts, e ->
            if (e != null) {
                println("error getting first post for support: ${e.localizedMessage}")
                callback(null)
                return@findInBackground
            }

            // The !! throws if Parse returns null results without an error.
            val post = posts!!.decideNextPost()
            if (post != null) {
                println("got post for support: ${post.createdAt?.getTimeAgo()}")

                callback(post)
            } else {
                callback(null)
            }

        }
}

// Decide next post
fun List<Post>.decideNextPost(): Post? {
    println("decideNextPost: deciding next post")

    // Get the most urgent posts
    val (noCommentsResult, notMyCommentResult) = returnMostUrgentPostOptions()

    println("decideNextPost: no comments result: ${noCommentsResult?.createdAt}")
    println("decideNextPost: not my comment result: ${notMyCommentResult?.createdAt}")

    // Choose based on priority
    return noCommentsResult
        ?:  notMyCommentResult
}

// Return most urgent post options
fun List<Post>.returnMostUrgentPostOptions(): Pair<Post?, Post?> {
    println("returnMostUrgentPostOptions: returning most urgent post")

    val noCommentsResult = returnNoComments()
    val notMyCommentResult = returnNotMyComments()


    return noCommentsResult to notMyCommentResult
}
// Return the oldest post that has no comments
fun List<Post>.returnNoComments(): Post? {
    // Sorts oldest first, treating a missing createdAt as now. For example, zero-comment posts
    // from 9:00 and 8:00 yield the 8:00 one.
    return this
        .sortedWith(compareBy { it.createdAt ?: Date() })
        // if comments size is 0, then return the post
        .find { it.commentCount == 0 }

}

// Return the most urgent post that the user has not commented on
fun List<Post>.returnNotMyComments(): Post? {
    // With no logged-in user the id is "NA", so any post whose notify list lacks "NA" qualifies.
    val currentUserId = User.current()?.objectId ?: "NA"

    // Sorts newest first, so the most recent post without the user in notify wins; a null notify
    // counts as lacking the user.
    return this
        .sortedWith(compareByDescending { it.createdAt ?: Date() })
        // if post notify is not contains user id, then return the post
        .find { !(it.notify ?: listOf()).contains(currentUserId) }
}

    /**
     * Collects whichever of username, content, creator, channel and id are set, and returns null
     * instead of an empty map.
     */
    fun Post.metaForPost(): MutableMap<String, Any>? {
        return mutableMapOf<String,Any>().apply {
            username?.let { put("username", it) }
            content?.let{ put("content", it) }
            creator?.let { put("creator", it) }
            channel?.let { put("channel", it) }
            objectId?.let { put("id", it) }
        }.takeIf { it.isNotEmpty() }
    }
