/*
 * Maps the Parse class "message" onto typed properties and caches one MessageViewModel per
 * objectId in a map shared by every Message instance. Setters ignore null, so they can set a key
 * but never clear it. initializeVM and getViewModel both go through viewModel(), which creates the
 * view model lazily under a lock on the companion object.
 */
package com.mibenia.composetemplate.model.Message

import com.mibenia.composetemplate.model.Channel.Channel
import com.mibenia.composetemplate.model.Message.ViewModels.MessageViewModel
import com.mibenia.composetemplate.model.Post.DeepLinkable
import com.mibenia.composetemplate.model.SafeInitializeVM
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.viewmodel.ParseObjectViewModel
import com.parse.ParseClassName
import com.parse.ParseObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@ParseClassName("message")
class Message : ParseObject(), SafeInitializeVM, DeepLinkable {
    companion object {
        /**
         * Keyed by objectId and shared by all instances; every read and write goes through
         * synchronized(Companion).
         */
        var vms: MutableMap<String, MessageViewModel> = mutableMapOf()
    }
    /**
     * SupervisorJob keeps one failed launch from cancelling the others in this scope.
     */
    private val viewModelScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    override var data: ParseObject = this
    var senderUserName: String?
        get() = getString("senderUserName")
        set(value) {
            value?.let {
                put("senderUserName", it)
            }
        }
    /**
     * Stored under "receiverUsername" with a lower-case n, unlike "senderUserName".
     */
    var receiverUserName: String?
        get() = getString("receiverUsername")
        set(value) {
            value?.let {
                put("receiverUsername", it)
            }
        }
    var channel: String?
        get() = getString("channel")
        set(value) {
            value?.let {
                put("channel", it)
            }
        }
    var content: String?
        get() = getString("content")
        set(value) {
            value?.let {
                put("content", it)
            }
        }
    var recipient: User?
        get() = getParseUser("recipient") as? User
        set(value) {
            value?.let {
                put("recipient", it)
            }
        }
    var creator: User?
        get() = getParseUser("creator") as? User
        set(value) {
            value?.let {
                put("creator", it)
            }
        }
    var channelObject: Channel?
        get() = getParseObject("channelObject") as? Channel
        set(value) {
            value?.let {
                put("channelObject", it)
            }
        }
    /**
     * getBoolean returns false for a missing key, so this getter never yields null.
     */
    var typing: Boolean?
        get() = getBoolean("typing")
        set(value) {
            value?.let {
                put("typing", it)
            }
        }
    /**
     * True only when the given user's objectId equals the current user's; a null argument gives
     * false.
     */
    fun sentByMe(sentBy: User?): Boolean {
        sentBy ?: return false
        return sentBy.objectId == User.current()?.objectId
    }

    override fun initializeVM(callback: () -> Unit) {
        // A missing view model is built on a background coroutine, and the callback then runs on
        // that thread. An existing one is pointed at this instance, and the callback runs at once
        // on the caller's thread.
        if (synchronized(Companion) { vms[objectId] } == null) {
            viewModelScope.launch(Dispatchers.Default) {
                viewModel()
                callback()    
            }
        } else {
            val vm = viewModel()
            vm.data = this
            callback()
        }
    }

    fun viewModel(): MessageViewModel {
        synchronized(Companion) {
            // Check and insert share one lock, so two concurrent callers for the same objectId get
            // one instance.
            var model = vms[objectId]
            if (model == null) {
                model = MessageViewModel(this)
                vms[objectId] = model
            }
            return model
        }
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun <T : ParseObject, VM : ParseObjectViewModel<T>> getViewModel(): VM {
        // The cast is unchecked, so a caller asking for another view model type fails only where
        // it uses the result.
        return viewModel() as VM
    }

    override fun deepLink(): String = "message/$objectId"
}
