/*
 * Builds Parse queries for posts and comments: defaultQuery sets the shared base filters, and each
 * other Post.Companion builder takes a fresh query from it and adds its own constraints. The base
 * keeps only posts that have an image and content and are not temp-hidden, loads the poster, sorts
 * newest first, and drops creators listed in the current user's blockedIds when that list exists.
 * Callers get a query that has not run yet and execute it themselves.
 */
package com.mibenia.composetemplate.model.Post

import android.util.Log
import com.mibenia.composetemplate.model.Comment.Comment
import com.mibenia.composetemplate.model.Group.Group
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.utility.SafePrint
import com.mibenia.composetemplate.view.ui.ParseUtil
import com.parse.ParseQuery
import com.parse.ParseUser
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Each call builds a new query and reads blockedIds at that moment, so a query built earlier keeps
 * the block list from when it was built.
 */
fun Post.Companion.defaultQuery() : ParseQuery<Post> {
        return ParseQuery.getQuery(Post::class.java).apply {
            include("poster")
            whereExists("image")
            whereExists("content")
            whereNotEqualTo("tempHidden", true)
            addDescendingOrder("createdAt")
            User.current()?.blockedIds?.let { blockedIds ->
                whereNotContainedIn("creator", blockedIds)
            }
        }
    }

    fun Post.Companion.mainFeedQuery() : ParseQuery<Post> = defaultQuery().apply {
        setLimit(10)
    }

    fun Post.Companion.postsForUser(user : ParseUser) : ParseQuery<Post> = defaultQuery().apply {
        whereMatches("creator", user.objectId)
    }

    fun Post.Companion.notificationsQuery() : ParseQuery<Post> = defaultQuery().apply {
        whereEqualTo("subscribedUsers", User.current())
        // orderByDescending replaces the createdAt order set in defaultQuery, so notifications
        // sort by latest comment date only.
        orderByDescending("lastCommentDate")
        include("firstComment")
    }

    fun Post.Companion.following(users : List<ParseUser>) : ParseQuery<Post> = defaultQuery().apply {
        setLimit(5)
        whereContainedIn("creator", users.map { it.objectId })
    }

    fun Post.Companion.postsForGroup(group: Group) : ParseQuery<Post> = defaultQuery().apply {
        whereEqualTo("channel", group)
    }

    fun Post.commentsForPost(): ParseQuery<Comment> {
        return ParseQuery.getQuery(Comment::class.java).apply {
            // If the post has no objectId, the filter compares against a fallback string rather
            // than against this post.
            whereEqualTo("post", objectId ?: "NA")
            include("user")
            include("likers")
            include("badges")
            include("user")
            User.current()?.blockedIds?.let { blockedIds ->
                whereNotContainedIn("creator", blockedIds)
            }
            whereNotEqualTo("tempHidden", true)
            addDescendingOrder("createdAt")
        }
    }


    fun Post.Companion.firstPostForSupport(): ParseQuery<Post> {
        Log.d("#getFirstPostToSupport", "should get first post to support")
        // With no signed-in user this returns a bare post query that has none of the filters
        // below.
        val currentUser = User.current() ?: return ParseQuery.getQuery(Post::class.java)
        SafePrint("current user: ${currentUser.username}")
        return defaultQuery().apply {
            whereExists("content")
            whereExists("poster")
            whereExists("image")
            User.current()?.objectId?.let { whereNotEqualTo("creator", it) }
            whereNotEqualTo("isPrivate", true)
            // In dev mode no lower date bound is applied
            val earliestDate:Date? = if (ParseUtil.DEV_MODE) null else SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse("2022-06-28 00:00:00")
            earliestDate?.let { whereGreaterThan("createdAt", it) }
            include("poster")
            currentUser.blockedIds?.let { whereNotContainedIn("creator", it) }
            include("notifyReact")
            // Skips posts whose notify field equals the current user's id.
            currentUser.objectId?.let { whereNotEqualTo("notify", it)}
            addDescendingOrder("createdAt")
            setLimit(30)
        }
    }
