/*
 * Composes the conversations screens for the current user. ConversationsScreen shows
 * NotificationsList and, keyed on the user id, asks that user's channel list view model to
 * initialize its query. AllMessagesScreen lists channel cells followed by one loading row. It
 * watches the last visible index through snapshotFlow, so scrolling onto that row while nothing is
 * loading calls loadList from a background coroutine. Both screens look up the user through
 * UserViewModel.current() and skip all channel work when it returns null.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.Notifications

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import com.mibenia.composetemplate.model.Channel.ViewModel.rememberChannelListState
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.view.ui.components.Message.ChatChannelCell
import com.mibenia.composetemplate.view.ui.components.Notifications.NotificationsList
import com.mibenia.composetemplate.view.ui.components.Post.UI.LoadingWithImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Shows the loading placeholder while the current user's channel list is loading
internal val conversationsLoadingItem: @Composable (LazyItemScope.() -> Unit) = @Composable {
    // Falls back to false when there is no current user or no channel list view model, so the
    // placeholder stays hidden.
    var loading: Boolean = UserViewModel.current()?.channelListViewModel?.isLoading?.value ?: false
    LoadingWithImage(visible = loading)
}

/**
 * Wraps ConversationsScreen with its default NavController so it fits a plain content slot, as the
 * preview below uses it.
 */
internal val conversationsScreenContent: @Composable () -> Unit = @Composable {
    ConversationsScreen()
}

@Composable
fun ConversationsScreen(navController: NavController = rememberNavController()) {
    NotificationsList(
        navController = navController
    )
    val user = UserViewModel.current()
    // Keyed on the user id, so the query is initialized again whenever the signed-in user changes;
    // the user is looked up afresh inside the effect.
    LaunchedEffect(user?.id) {
        UserViewModel.current()?.channelListViewModel?.safeInitializeQuery()
    }
}

@Composable
fun AllMessagesScreen(navController: NavController = rememberNavController()) {
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val (_, channelCellList) = rememberChannelListState()
    // Returns before composing any list when there is no current user; the list state and scope
    // above are still remembered.
    val user = UserViewModel.current() ?: return
    val channelListViewModel = user.channelListViewModel

    LazyColumn(modifier = Modifier.padding(8.dp), state = listState) {
        items(channelCellList.value) { channel ->
            ChatChannelCell(
                chatChannel = channel,
                navHostController = navController,
            )
        }

        // The loading row sits after the channel rows, so its index equals the channel count: with
        // 20 cells at 0..19 it is item 20.
        item(content = conversationsLoadingItem)
    }
    LaunchedEffect(UserViewModel.current()?.id) {
        UserViewModel.current()?.channelListViewModel?.safeInitializeQuery()
    }

    // Keyed on the remembered list state, so one collector runs for as long as the screen stays
    // composed.
    LaunchedEffect(listState) {
        println("Current user: ${UserViewModel.current()?.id}")
        println("ViewModel initialized: ${channelListViewModel != null}")
        snapshotFlow {
            // Null when nothing is laid out yet; a null index never equals a size, so no load is
            // triggered.
            val lastVisibleItemIndex = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index
            println("Last visible item index: $lastVisibleItemIndex")
            lastVisibleItemIndex
        }
            .collect { lastVisibleItemIndex ->
                println("Triggering loadList")
                // Load more once the last visible index reaches the end of the sorted list and nothing is loading
                val conditionMet =
                    lastVisibleItemIndex == channelListViewModel.sortedByLastSent().size
                                && !channelListViewModel.isLoading.value

                if (conditionMet) {
                    println("Condition met, launching coroutine")
                    var list = channelListViewModel.list
                    // Counts distinct objectIds rather than list entries: a list holding ids a, b,
                    // a gives 2.
                    val newList = list.map { it.objectId }.toSet().size
                    // Runs on Dispatchers.Default, off the main thread, in the screen's scope, so
                    // it is cancelled when the screen leaves composition.
                    coroutineScope.launch(Dispatchers.Default) {
                        println("Inside coroutine")
                        channelListViewModel.loadList(newList)
                        println("loadList called")
                    }

                } else {
                    println("Condition not met")
                }
            }
    }
}


@Preview
@androidx.compose.runtime.Composable
fun PreviewConversationsScreen() {
    androidx.compose.material3.Surface(content = conversationsScreenContent)
    LaunchedEffect(Unit) {}
}
