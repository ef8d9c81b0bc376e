/*
 * Mirrors a message's fields into Compose MutableState so the UI can observe them. Every value is
 * read through safeMessage, so an object without loaded keys shows empty strings and nulls.
 * onObjectLoaded then schedules a refresh of every state from data on the main thread.
 */
package com.mibenia.composetemplate.model.Message.ViewModels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.mibenia.composetemplate.model.Channel.Channel
import com.mibenia.composetemplate.model.Message.Message
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.viewmodel.ParseObjectViewModel
import com.parse.ParseObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Suppress("CanBeParameter", "MemberVisibilityCanBePrivate")
class MessageViewModel(message: Message): ParseObjectViewModel<Message>(message) {
    val senderUserName: MutableState<String> = mutableStateOf(safeMessage(message)?.senderUserName ?: "")
    val channel: MutableState<String> = mutableStateOf(safeMessage(message)?.channel ?: "")
    val content: MutableState<String> = mutableStateOf(safeMessage(message)?.content ?: "")
    val recipient: MutableState<User?> = mutableStateOf(safeMessage(message)?.recipient)
    val creator: MutableState<User?> = mutableStateOf(safeMessage(message)?.creator)
    val channelObject: MutableState<Channel?> = mutableStateOf(safeMessage(message)?.channelObject)

    // Reads keys only when the object matches the current user's id or already has keys loaded.
    private fun safeMessage(obj: ParseObject?): Message? {
        val objectId = obj?.objectId
        val user = User.current()
        // A null obj always yields null, since casting null gives null.
        return if (objectId == user?.objectId || (obj != null && obj.keySet().isNotEmpty())) obj as Message? else null
    }

    private fun initializeWithAllKeysForSafeObjects() {
        // Compose state is written on the main dispatcher. Each field checks safeMessage against
        // the current data again, so an object still lacking keys resets the states to empty
        // defaults.
        viewModelScope.launch(context = Dispatchers.Main) {
            senderUserName.value = safeMessage(data)?.senderUserName ?: ""
            channel.value = safeMessage(data)?.channel ?: ""
            content.value = safeMessage(data)?.content ?: ""
            recipient.value = safeMessage(data)?.recipient
            creator.value = safeMessage(data)?.creator
            channelObject.value = safeMessage(data)?.channelObject
        }
    }

    override fun onObjectLoaded() {
        // Runs the base handling first, then schedules the refresh instead of applying it at once.
        super.onObjectLoaded()
        initializeWithAllKeysForSafeObjects()
    }
}
