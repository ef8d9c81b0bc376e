/*
 * Pairs a ParseQuery with a name: each case builds its query when constructed and stores both in
 * read-only properties; other sealed classes here extend it with more cases.
 */
package com.mibenia.composetemplate.model.Query

import com.mibenia.composetemplate.model.Butterfly.Butterfly
import com.mibenia.composetemplate.model.Butterfly.getButterfliesForUser
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.Post.defaultQuery
import com.mibenia.composetemplate.model.Post.postsForUser
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.topUserQuery
import com.parse.ParseObject
import com.parse.ParseQuery

/**
 * Sealed class to represent common queries
 */
sealed class QueryType<T : ParseObject>(val query: ParseQuery<T>, val name: String) {

    data class ButterflyQuery(val user: User) : QueryType<Butterfly>(Butterfly.getButterfliesForUser(user, null), "Butterfly")

    /**
     * Created once, so every use shares one query object.
     */
    data object MainFeed : QueryType<Post>(Post.defaultQuery(), "MainFeed")

    data class PostsForUser(val user: User) : QueryType<Post>(Post.postsForUser(user), "PostsForUser")

    /**
     * Same name and query builder as UserQueryType.TopUser, but a separate object with its own
     * query instance.
     */
    data object TopUser : QueryType<User>(User.topUserQuery(), "TopUser")
}
