/*
 * Builds the newest-first query for up to 100 messages of a channel that have content, a creator
 * and a recipient.
 */
@file:JvmName("QueriesKt")

package com.mibenia.composetemplate.model.Message

import com.mibenia.composetemplate.model.Channel.Channel
import com.parse.ParseQuery

fun Channel.messageQuery(): ParseQuery<Message> {
    val query = ParseQuery.getQuery(Message::class.java)
    // Matches the channel id string, not the channelObject pointer; an unsaved channel uses the
    // literal "NA".
    query.whereEqualTo("channel", objectId ?: "NA")
    query.whereExists("content")
    query.whereExists("creator")
    query.whereExists("recipient")
    query.addDescendingOrder("createdAt")
    query.limit = 100

    return query
}
