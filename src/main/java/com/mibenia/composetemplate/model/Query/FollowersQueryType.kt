/*
 * Models both sides of the follow relation over FollowObject records. Each case takes a user and
 * picks either its followers query or its following query.
 */
package com.mibenia.composetemplate.model.Query

import com.mibenia.composetemplate.model.FollowObject.FollowObject
import com.mibenia.composetemplate.model.FollowObject.followersQuery
import com.mibenia.composetemplate.model.FollowObject.followingQuery
import com.mibenia.composetemplate.model.User.User
import com.parse.ParseQuery

sealed class FollowersQueryType(query: ParseQuery<FollowObject>, name: String) :
    QueryType<FollowObject>(query, name) {
    /**
     * The same user gives a different query and name here than in Following. Equal users still
     * make different values, because the two are different classes.
     */
    data class Followers(val user: User) : FollowersQueryType(user.followersQuery(), name = "Followers")
    data class Following(val user: User) : FollowersQueryType(user.followingQuery(), name = "Following")
}
