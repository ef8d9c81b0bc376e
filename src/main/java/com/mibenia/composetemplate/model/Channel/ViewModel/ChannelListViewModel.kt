package com.mibenia.composetemplate.model.Channel.ViewModel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.mibenia.composetemplate.model.Channel.Channel
import com.mibenia.composetemplate.model.Channel.checkForChannel
import com.mibenia.composetemplate.model.Channel.createChannel
import com.mibenia.composetemplate.model.Query.ChannelQueryType
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.viewmodel.ListViewModel

/** The [user]'s direct-message channels. */
class ChannelListViewModel(val user: User) : ListViewModel<Channel>(ChannelQueryType.ForUser(user)) {

    /** The channel between [user] of this list and [recipient], created when there is none yet; null if that fails. */
    fun getOrCreateChannel(recipient: User, callback: (Channel?) -> Unit) {
        // The message screen finds the channel in Channel.vms, so its view model is made first.
        val withViewModel: (Channel?) -> Unit = { channel -> if (channel == null) callback(null) else channel.initializeVM { callback(channel) } }
        Channel.checkForChannel(user, recipient) { found ->
            if (found != null) withViewModel(found) else Channel.createChannel(user, recipient, withViewModel)
        }
    }

    fun sortedByLastSent(): List<Channel> = list.sortedByDescending { it.lastSent }
}

/** The current user's unread channel count and channels, newest message first. */
@Composable
fun rememberChannelListState(): Pair<MutableState<Int>, State<List<Channel>>> {
    val model = UserViewModel.current()?.channelListViewModel
    val sorted = remember(model) { derivedStateOf { model?.sortedByLastSent() ?: listOf() } }
    val unreadCount = remember { mutableStateOf(0) }
    unreadCount.value = sorted.value.count { !it.checkIfSeen() }
    return unreadCount to sorted
}
