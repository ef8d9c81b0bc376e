/*
 * Builds a Parse query for at most fifteen channels involving the given user, newest lastSent
 * first, with users and lastUser fetched inline.
 */
package com.mibenia.composetemplate.model.Channel

import com.mibenia.composetemplate.model.User.User
import com.parse.ParseQuery

fun Channel.Companion.queryForUser(user: User): ParseQuery<Channel> {
    val query = ParseQuery.getQuery(Channel::class.java)
    query.whereEqualTo("users", user)
    query.addDescendingOrder("lastSent")
    query.include("users")
    query.include("lastUser")
    // Skips channels that have no messages or no lastMessage set.
    query.whereExists("messages")
    query.whereExists("lastMessage")
    query.limit = 15
    return query
}
