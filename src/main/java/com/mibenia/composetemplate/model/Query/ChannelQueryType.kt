/*
 * Wraps the Parse query for one user's channels and hands it to QueryType under the name
 * "ChannelsForUser".
 */
package com.mibenia.composetemplate.model.Query

import com.mibenia.composetemplate.model.Channel.Channel
import com.mibenia.composetemplate.model.Channel.queryForUser
import com.mibenia.composetemplate.model.User.User
import com.parse.ParseQuery

sealed class ChannelQueryType(query: ParseQuery<Channel>, name: String) : QueryType<Channel>(query, name) {
    /**
     * Two ForUser values are equal when their users are equal. The query is not part of that
     * comparison.
     */
    data class ForUser(val user: User) : ChannelQueryType(Channel.queryForUser(user), name = "ChannelsForUser")
}
