/*
 * Each case builds its ParseQuery<Post> from a Post helper when constructed and passes it, with a
 * fixed name, to QueryType, which exposes both as query and name.
 */
package com.mibenia.composetemplate.model.Query

import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.Post.following
import com.mibenia.composetemplate.model.Post.mainFeedQuery
import com.mibenia.composetemplate.model.Post.notificationsQuery
import com.mibenia.composetemplate.model.Post.postsForUser
import com.mibenia.composetemplate.model.User.User
import com.parse.ParseQuery
import com.parse.ParseUser

sealed class PostQueryType(query: ParseQuery<Post>, name: String) : QueryType<Post>(query, name) {

    /**
     * Equality and hashing use only users, so two lists with equal elements give equal cases.
     */
    data class Following(val users: List<ParseUser>) : PostQueryType(Post.following(users), "Following")

    data object Notifications : PostQueryType(Post.notificationsQuery(), "Notifications")

    data class PostsForUser(val user: User) : PostQueryType(Post.postsForUser(user), "PostsForUser")

    data object MainFeed : PostQueryType(Post.mainFeedQuery(), "MainFeed")
}
