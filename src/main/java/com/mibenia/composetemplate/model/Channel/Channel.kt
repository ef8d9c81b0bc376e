/*
 * Models a chat channel stored as a Parse object, with typed properties over its Parse keys and
 * helpers that work out which participant is "the other user" relative to the logged-in user. View
 * models are cached per objectId in a companion map guarded by one shared Mutex, and initializeVM,
 * rememberViewModel and getViewModel all reach that cache through getChannelViewModel. Top-level
 * extensions find or create a channel for two users and send a message. A sent non-typing message
 * then feeds updateAfterMessageSend, which refreshes the channel's summary fields, syncs the
 * cached view model and saves.
 */
package com.mibenia.composetemplate.model.Channel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.mibenia.composetemplate.model.Channel.ViewModel.ChannelViewModel
import com.mibenia.composetemplate.model.Post.DeepLinkable
import com.mibenia.composetemplate.model.SafeInitializeVM
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.viewmodel.ParseObjectViewModel
import com.parse.ParseClassName
import com.parse.ParseFile
import com.parse.ParseObject
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.Services.Analytics.logEvent
import com.mibenia.composetemplate.model.Message.Message
import com.parse.ParseException
import com.parse.ParseQuery

/**
 * Registering the Parse class name "channel" lets ParseQuery.getQuery(Channel::class.java) return
 * Channel instances.
 */
@ParseClassName("channel")
class Channel : ParseObject(), SafeInitializeVM, DeepLinkable{

    /**
     * Every stored property below reads the Parse key of the same name, and its setter drops null,
     * so assigning null never clears a stored value.
     */
    var lastMessage
        get() = getString("lastMessage")
        set(value) { if (value != null) { put("lastMessage", value) } }

    var users
        get() = getList<User>("users")
        set(value) { if (value != null) { put("users", value) } }

    var lastRead
        get() = getMap<Date>("lastRead")
        set(value) { if (value != null) { put("lastRead", value) } }

    var usernameList
        get() = getList<String>("usernameList")
        set(value) { if (value != null) { put("usernameList", value) } }

    /**
     * Kept only in memory and not saved to Parse; only checkIfSeen changes it.
     */
    var didRead = true

    var imageList
        get() = getList<ParseFile>("imageList")
        set(value) { if (value != null) { put("imageList", value) } }

    var lastSent
        get() = getDate("lastSent")
        set(value) { if (value != null) { put("lastSent", value) } }

    var messages
        get() = getList<String>("messages")
        set(value) { if (value != null) { put("messages", value) } }

    var lastUser
        get() = getParseUser("lastUser") as User?
        set(value) { if (value != null) { put("lastUser", value) } }


    companion object {

        /**
         * A single lock shared by every Channel instance, held while vms is read or filled in
         * getChannelViewModel.
         */
        val mutex = Mutex()

        var vms : MutableMap<String, ChannelViewModel> = mutableMapOf()

    }
    /**
     * SupervisorJob keeps one failed launch in this scope from cancelling the others.
     */
    private val viewModelScope = CoroutineScope(SupervisorJob() + Dispatchers.Default);

    override var data : ParseObject = this

    // Returns the cached view model for this channel, creating it under the shared lock.
    suspend fun getChannelViewModel(): ChannelViewModel {
        mutex.lock()
        return try {
            // The first Channel copy to ask for an objectId creates the view model; later copies
            // with the same id get that same instance back. The finally block releases the lock
            // even if construction throws.
            vms[objectId] ?: ChannelViewModel(this).also { vms[objectId] = it }
        } finally {
            mutex.unlock()
        }
    }

    @Composable
    fun rememberViewModel(): ChannelViewModel =
        remember(objectId ?: "") {
            // runBlocking holds the composing thread until the shared mutex is free, and remember
            // keyed on objectId (or "" when unset) skips that on recomposition.
            runBlocking { getViewModel<Channel, ChannelViewModel>() }
        }


    /**
     * Returns the first user whose objectId differs from the current user's, so users [me, bob]
     * yields bob. It returns null when users is null or every entry matches.
     */
    fun notMeUser(): User? {
        users?.forEach {
            if(it?.objectId != User.current()?.objectId) {
                return it
            }
        }
        return null
    }

    override fun initializeVM(callback: () -> Unit) {
        // This cache check happens outside the mutex, so both branches still go through
        // getChannelViewModel to get or create the instance.
        if (vms[objectId] == null) {
            viewModelScope.launch(Dispatchers.Default) {
                getChannelViewModel()
                callback()
            }
        } else {
            // Reuses the cached view model and points its data at this instance unless this copy is older
            // than the one it holds; callback may run before the Main-thread initialisation finishes.
            viewModelScope.launch(Dispatchers.Default) {
                getChannelViewModel().apply {
                    viewModelScope.launch(Dispatchers.Main) {
                        // A copy with no updatedAt always replaces data, and view-model data
                        // without updatedAt is compared as the epoch.
                        if (this@Channel.updatedAt?.before(data.updatedAt ?: Date(0)) != true) data = this@Channel
                        initializeWithAllKeysForSafeObjects()
                    }
                    callback()
                }
            }
        }
    }


    /**
     * Stamps the current time under the user's id in lastRead, then saves in the background. A
     * user with no objectId changes nothing.
     */
    fun setRead(user: User) {
        val userid = user.objectId
        if(userid != null) {
            val newLastRead = this.lastRead ?: mutableMapOf()
            newLastRead[userid] = Date()
            this.lastRead = newLastRead
            saveInBackground() { e ->
                println("saved last read: error: " + e?.localizedMessage)
                println(lastRead)
            }
        }

    }


    override suspend fun <T : ParseObject, VM: ParseObjectViewModel<T>> getViewModel(): VM {
        // An unchecked cast: the type arguments are ignored and a ChannelViewModel is always
        // returned.
        return ((this.getChannelViewModel()) as VM)
    }


    // Falls back to an initials avatar unless another image than the current user's is set.
    fun notMeProPic(): String {
        val name = notMeUsername()?.take(1) ?: ""
        var proPicLink = "https://ui-avatars.com/api/?size=500&background=ADD8E6&color=202E54&name=${name}"
        if ((this.imageList?.isEmpty()) == true && this.imageList != null) {

        } else if(this.imageList != null) {
            if(!(this.imageList?.size!! > 0)) {
            } else {
                println("this is the image list " + this.imageList)
                // Keeps the first image whose url differs from the current user's profile picture,
                // e.g. [myPic, bobPic] gives bobPic. If every image matches, the avatar link
                // stays.
                proPicLink = this.imageList?.filter { it?.url != User.current()?.proPic?.url }?.firstOrNull()?.url ?: proPicLink
            }
        }
        return proPicLink
    }

    /**
     * Returns true only when the current user's lastRead entry is at or after lastSent. For
     * example, sent 10:05 and read 10:00 gives false. A missing map, date or entry also gives
     * false, and no logged-in user returns false without touching didRead.
     */
    fun checkIfSeen(): Boolean {
        val foundUser = User.current()
        if(foundUser != null) {
            val lastRead = lastRead
            val lastSent = lastSent
            if (lastRead != null && lastSent != null) {
                val userRecentDate = lastRead[foundUser.objectId ?: "na"]
                if (userRecentDate != null) {
                    if(lastSent > userRecentDate) {
                        didRead = false
                        return didRead
                    } else {
                        didRead = true
                        return didRead
                    }
                }
            }
            didRead = false
            return false
        }
        return false
    }


    fun notMeUsername(): String? {
        return if(this.usernameList?.isEmpty() == true || this.usernameList == null) {
            null
        } else {
            try {
                // first throws when every name equals the current username, and the catch then
                // turns that into "".
                this.usernameList?.first { it  != User.current()?.username}
            } catch (e: Exception) {
                println("there was an error launching this dialog")
                ""
            }
        }
    }

    override fun deepLink(): String {
        return "channel/${objectId}"
    }

}

/**
 * whereContainsAll also matches channels that hold both users plus others. A miss or a query error
 * both reach the callback as null.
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

fun Channel.Companion.createChannel(
    creator: User,
    recipient: User,
    callback: (Channel?)->Unit
) {
    // The new channel gets only its two users; the summary fields stay unset until a message is
    // sent.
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
        // The current user is listed in the recipient's blockedIds, so the send is refused and
        // nothing is saved.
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

    newMessage.receiverUserName = _recipient?.username ?: ""
    // "NA" is used when this channel has not been saved yet and has no objectId.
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
            // The caller hears of success before the channel summary is updated, and typing
            // messages never update the channel at all.
            callback(true, newMessage, null)
            if (!typing){
                // The save callback is not a suspend context, so a fresh scope is needed to call
                // the suspend update.
                CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
                    updateAfterMessageSend(newMessage)
                }
            }
        }
    }
}

/**
 * Sets the last-sent time, text, usernames and sender, and adds the current user's profile picture
 * to imageList if its url is absent. It then points the cached view model at this instance,
 * records last read and saves. A save failure is only logged to analytics.
 */
suspend fun Channel.updateAfterMessageSend(message: Message){
    lastSent = Date()
    lastMessage = message.content
    usernameList = mutableListOf(message.senderUserName, message.receiverUserName)

    User.current()?.proPic?.let { currentProPic ->
        if (this.imageList?.map {
                it?.url
            }?.contains(currentProPic.url) != true){
            //add proPic to image list if not already there
            imageList = (imageList ?: mutableListOf()).also { it.add(currentProPic) }
        }
    }

    lastUser = message.creator
    //setLastRead
    val channelViewModel = getChannelViewModel()
    channelViewModel.data = this
    channelViewModel.initializeWithAllKeysForSafeObjects()
    channelViewModel.setLastRead()
    saveInBackground { e ->
        e?.let {
            SidekickAnalytics.shared.logEvent("Channel_Update_Error", mutableMapOf(
                "error" to it.localizedMessage
            ))
        }
    }
}
