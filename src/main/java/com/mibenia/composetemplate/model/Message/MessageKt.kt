/*
 * Fetches a message by id and resolves the channel a message belongs to, both reporting through
 * callbacks from Parse background queries.
 */
@file:JvmName("MessageKt")

package com.mibenia.composetemplate.model.Message

import com.mibenia.composetemplate.model.Channel.Channel
import com.parse.ParseException
import com.parse.ParseQuery

@Suppress("unused")
fun Message.Companion.getMessageForId(id: String, callback: (Message?, ParseException?) -> Unit) {
    val query: ParseQuery<Message> = ParseQuery.getQuery(Message::class.java)
    query.whereEqualTo("objectId", id)
    // Both includes fetch the pointed-to objects together with the message.
    query.include("channelObject")
    query.include("creator")
    query.getFirstInBackground { message, e -> callback(message, e) }
}

fun Message.getChannelForMessage(message: Message, callback: (Channel?, ParseException?) -> Unit) {
    val channelObject = message.channelObject
    // Reads the parameter, not the receiver. A stored pointer is passed back right away. Only a
    // missing one starts an asynchronous lookup by the channel id string.
    if (channelObject != null) {
        callback(channelObject, null)
    } else {
        val channelQuery: ParseQuery<Channel> = ParseQuery.getQuery(Channel::class.java)
        channelQuery.whereEqualTo("objectId", message.channel)
        channelQuery.getFirstInBackground { channel, e ->
            callback(channel, e)
        }
    }
}
