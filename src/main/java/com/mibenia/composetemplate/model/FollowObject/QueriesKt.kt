/*
 * Builds, without running, the queries for a user's follow records: followersQuery matches records
 * where the user is followed, followingQuery those where the user follows. Each fetches both users
 * inline and is capped at 1000 results.
 */
package com.mibenia.composetemplate.model.FollowObject

import com.mibenia.composetemplate.model.User.User
import com.parse.ParseQuery

fun User.followersQuery() : ParseQuery<FollowObject>{
    val query = ParseQuery.getQuery(FollowObject::class.java)

    query.whereEqualTo("following", this)

    query.include("following")
    query.include("follower")
    query.limit = 1000
   return query
}

fun User.followingQuery() : ParseQuery<FollowObject>{
    val query = ParseQuery.getQuery(FollowObject::class.java)
     query.whereEqualTo("follower", this)
    query.include("following")
    query.include("follower")
    query.limit = 1000
    return query

}
