/*
 * Keeps a chat channel's fields as Compose state and a StateFlow that the UI can observe, and
 * sends messages through the channel model. The fields start from the channel only when safeOrNull
 * accepts it. initializeWithAllKeysForSafeObjects copies them again on the main dispatcher, both
 * after the object loads and after a successful non-typing send. Sending takes the draft from
 * message, starts on a background dispatcher, then returns to Main to log analytics, clear the
 * draft and add the returned message to messageListViewModel. Read status compares the current
 * user's entry in lastRead with lastSent.
 */
package com.mibenia.composetemplate.model.Channel.ViewModel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.Services.Analytics.logEvent
import com.mibenia.composetemplate.model.Channel.Channel
import com.mibenia.composetemplate.model.Channel.sendMessage
import com.mibenia.composetemplate.model.Message.ViewModels.MessageListViewModel
import com.mibenia.composetemplate.model.Query.MessageQueryType
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.metaForUser
import com.mibenia.composetemplate.view.ui.addUnique
import com.mibenia.composetemplate.viewmodel.ParseObjectViewModel
import com.parse.ParseException
import com.parse.ParseFile
import com.parse.ParseObject
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

// The object itself when it is the current user's object or has been fetched with keys, otherwise null
private fun <T : ParseObject> T?.safeOrNull(): T? {
    val id = this?.objectId
    val currentUserId = User.current()?.objectId
    // A null receiver gives null in both branches. The object is accepted when its id matches the
    // current user's id, or when it has any fetched keys.
    return if (id == currentUserId || (this != null && keySet().isNotEmpty())) this else null
}

class ChannelViewModel(channel: Channel) : ParseObjectViewModel<Channel>(channel) {

    /**
     * Each state is seeded once here and stays null while the channel is not yet safe;
     * initializeWithAllKeysForSafeObjects fills it in later.
     */
    val lastMessage: MutableState<String?> = mutableStateOf(data.safeOrNull()?.lastMessage)
    val users: MutableState<List<User>?> = mutableStateOf(data.safeOrNull()?.users)
    val userNameList: MutableState<List<String>?> = mutableStateOf(data.safeOrNull()?.usernameList)
    val imageList: MutableState<List<ParseFile>?> = mutableStateOf(data.safeOrNull()?.imageList)
    val lastSent: MutableState<Date?> = mutableStateOf(data.safeOrNull()?.lastSent)
    val messages: MutableState<List<String>?> = mutableStateOf(data.safeOrNull()?.messages)
    val lastUser: MutableState<User?> = mutableStateOf(data.safeOrNull()?.lastUser)

    /**
     * Writable only inside this class; lastRead exposes it read-only.
     */
    private val _lastRead = MutableStateFlow<Map<String, Date>?>(data.safeOrNull()?.lastRead)


    val lastRead: StateFlow<Map<String, Date>?> get() = _lastRead

    /**
     * Scopes the message list query to this channel.
     */
    val messageListViewModel = MessageListViewModel(MessageQueryType.ForChannel(data))
    /**
     * Draft text that sendMessage reads and clears after a non-typing send.
     */
    val message = mutableStateOf("")



    /**
     * A field is assigned only when the channel's value is non-null, so a null value keeps the
     * previous state rather than clearing it.
     */
    fun initializeWithAllKeysForSafeObjects() {
        viewModelScope.launch(Dispatchers.Main) {
            data.safeOrNull()?.lastMessage?.let {
                lastMessage.value = it
            }
            data.safeOrNull()?.users?.let {
                users.value = it
            }
            data.safeOrNull()?.usernameList?.let {
                userNameList.value = it
            }
            data.safeOrNull()?.imageList?.let {
                imageList.value = it
            }
            data.safeOrNull()?.lastSent?.let {
                this@ChannelViewModel.lastSent.value = it
            }
            data.safeOrNull()?.messages?.let {
                messages.value = it
            }
            data.safeOrNull()?.lastUser?.let {
                lastUser.value = it
            }
            data.safeOrNull()?.lastRead?.let {
                _lastRead.value = it
            }
            data.safeOrNull()?.lastSent?.let {
                lastSent.value= it
            }
        }
    }






    /**
     * Empty text is ignored unless typing is true. The call returns silently when there is no
     * current user or when data.notMeUser() is null.
     */
    fun sendMessage(typing: Boolean = false, onError: (ParseException) -> Unit) {
        val text = message.value
        if (text.isEmpty() && !typing) return

        val user = User.current() ?: return
        val notMeUser = data.notMeUser() ?: return
        viewModelScope.launch(Dispatchers.Default) {
            privateSendMessage(text, user, notMeUser, typing, onError)
        }
    }

    private suspend fun privateSendMessage(
        message: String,
        user: User,
        notMe: User,
        typing: Boolean,
        onError: (ParseException) -> Unit
    ) {
        // The callback may run off the main thread, so its body is relaunched on Main before it
        // touches Compose state.
        data.sendMessage(message, user, notMe, typing,
            callback = { result, msg, err ->
                viewModelScope.launch(Dispatchers.Main) {
                    if (result) {
                        // Falls back to an empty map when the other user has not been fetched.
                        val meta = notMe.safeOrNull()?.metaForUser() ?: mutableMapOf()
                        SidekickAnalytics.shared.logEvent(
                            "sent_message",
                            meta
                        )
                        msg?.let{
                            // With typing true, the draft is kept and the fields are not reloaded,
                            // but a returned message is still added to the list.
                            if(!typing) {
                                this@ChannelViewModel.message.value = ""
                                initializeWithAllKeysForSafeObjects()
                            }
                            messageListViewModel.list.addUnique(
                                objects = listOf(it),
                                viewModel = messageListViewModel
                            )
                        }
                    }
                    // Errors reach onError whether or not result is true.
                    err?.let{onError(it)}

                }
            }
        )
    }

    /**
     * Counts as read (true) when the user, the lastRead map, the user's entry or lastSent is
     * missing. Otherwise read means strictly later: a read at 10:05 against a send at 10:05
     * returns false.
     */
    suspend fun protectedCheckIfRead(): Boolean  = withContext(Dispatchers.Default) {
        val currentUser  = User.current() ?: return@withContext true
        val readAt = _lastRead.value ?: return@withContext true
        val lastRead = readAt[currentUser.objectId] ?: return@withContext true
        val lastSentValue = lastSent.value ?: return@withContext true
        println("checkingLastRead in view model ")
        return@withContext lastRead > lastSentValue
    }


    fun setLastRead() {
        println("running set last read")
        val user = User.current() ?: run {
            println("No current user found.")
            return
        }

        println("Setting read status for user: ${user.objectId}")

        data.setRead(user)

        // Force UI update
        this.viewModelScope.launch {
            // Copies the channel's lastRead into the flow after setRead, giving null when the
            // channel is not safe.
            _lastRead.value = data.safeOrNull()?.lastRead?.toMutableMap() // Convert to mutable map
            println("Updated lastRead value: ${_lastRead.value}")
        }

    }



    // Reload the channel's fields once the object has been loaded.
    override fun onObjectLoaded() {
        // The base class runs its handling first, then the fields are reloaded from the loaded
        // object.
        super.onObjectLoaded()
        initializeWithAllKeysForSafeObjects()
    }

}
