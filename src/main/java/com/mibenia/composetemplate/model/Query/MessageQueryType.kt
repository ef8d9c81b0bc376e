/*
 * Gives QueryType the Parse query for one channel's messages, built by that channel's messageQuery
 * extension, under the name "MessageForChannel".
 */
package com.mibenia.composetemplate.model.Query

import com.mibenia.composetemplate.model.Channel.Channel
import com.mibenia.composetemplate.model.Message.Message
import com.mibenia.composetemplate.model.Message.messageQuery
import com.parse.ParseQuery

sealed class MessageQueryType(query: ParseQuery<Message>, name: String) : QueryType<Message>(query, name) {
    /**
     * Equality depends only on channel.
     */
    data class ForChannel(val channel: Channel) :
        MessageQueryType(channel.messageQuery(), name = "MessageForChannel")
}
