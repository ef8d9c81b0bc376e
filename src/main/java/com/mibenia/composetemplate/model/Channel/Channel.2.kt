package com.mibenia.composetemplate.model.Channel

import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.Services.Analytics.logEvent
import com.mibenia.composetemplate.model.Message.Message
import com.mibenia.composetemplate.model.User.User
import com.parse.ParseException
import com.parse.ParseQuery

import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Matches any channel whose users include both, so a channel with extra members also counts. Null
 * means no match or a failed query, and the caller is expected to create one.
 */
fun Channel.Companion.checkForChannel(
    creator: User,
    recipient: User,
    callback: (Channel?)->Unit
) {
    val query = ParseQuery.getQuery(Channel::class.java)
    query.whereContainsAll("users", mutableListOf(creator,recipient))
    query.getFirstInBackground { `object`, e ->
        if (`object` != null) {
            callback(`object`)
        } else {
            println("could not find channel for users, creating one instead")
            println(e?.localizedMessage)
            callback(null)
        }
    }
}

/**
 * Null means the save failed; the error is only printed.
 */
fun Channel.Companion.createChannel(
    creator: User,
    recipient: User,
    callback: (Channel?)->Unit
) {
    val newChannel = Channel()
    newChannel.users = mutableListOf(creator, recipient)
    newChannel.saveInBackground { e ->
        if (e == null) {
            callback(newChannel)
        } else {
            println("there was an error creating the channel")
            println(e.localizedMessage)
            callback(null)
        }
    }
}

suspend fun Channel.sendMessage(
    messageString: String,
    creator: User,
    recipient: User,
    typing: Boolean,
    callback: (Boolean, Message?, ParseException?)->Unit
) {
    //check for blocked
    if (recipient.blockedIds?.contains(User.current()?.objectId ?: "NA") == true) {
        // Blocked sends report failure with no exception and save nothing. With no signed-in user,
        // "NA" is the id checked.
        callback(false, null, null)
        return
    }
    val newMessage = Message()
    newMessage.content = messageString
    newMessage.creator = creator
    newMessage.recipient = recipient
    newMessage.senderUserName = creator.username ?: ""
    // use the recipient only if it is the current user or its data has been fetched
    val _recipient = if (recipient.objectId == User.current()?.objectId || recipient.keySet().isNotEmpty()){
        recipient
    } else {
        null
    }

    // An unfetched recipient leaves the receiver name empty.
    newMessage.receiverUserName = _recipient?.username ?: ""
    // An unsaved channel stores "NA" as its id.
    newMessage.channel = this.objectId ?: "NA"
    newMessage.channelObject = this
    newMessage.typing = typing
    newMessage.saveInBackground { e ->
        if (e != null) {
            println("error sending message")
            println(e.localizedMessage)
            SidekickAnalytics.shared.logEvent("Message_Error", mutableMapOf(
                "error" to e.localizedMessage
            ))
            callback(false, null, e)
        } else {
            // The caller hears of success before the channel update starts. Typing messages never
            // update the channel.
            callback(true, newMessage, null)
            if (!typing){
                // This runs detached from the caller, so update failures never reach the callback.
                CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
                    updateAfterMessageSend(newMessage)
                }
            }
        }
    }
}

suspend fun Channel.updateAfterMessageSend(message: Message){
    lastSent = Date()
    lastMessage = message.content
    usernameList = mutableListOf(message.senderUserName, User.current()?.username)

    User.current()?.proPic?.let { currentProPic ->
        if (this.imageList?.map {
                it?.url
            }?.contains(currentProPic.url) == false){
            //add proPic to image list if not already there
            imageList?.add(currentProPic) ?: run {
                imageList = mutableListOf(currentProPic)
            }
        }
    }

    lastUser = message.creator
    //setLastRead
    val channelViewModel = getChannelViewModel()
    channelViewModel.setData(this)
    channelViewModel.initializeWithAllKeysForSafeObjects()
    channelViewModel.setLastRead()
    // Save errors are only logged to analytics.
    saveInBackground { e ->
        e?.let {
            SidekickAnalytics.shared.logEvent("Channel_Update_Error", mutableMapOf(
                "error" to it.localizedMessage
            ))
        }
    }
}
