/*
 * Builds the notifications screen as one scrolling view: a member search field and followers panel
 * on top, then a list holding search results, up to three channels, a notifications item and the
 * posts. The search field sends each edit to SearchUsersViewModel and scrolls the list back to the
 * top. The list rebuilds from the view models' lists on every recomposition. On entering
 * composition, the screen makes the Intercom launcher visible and starts the follower, following
 * and notification queries.
 */
package com.mibenia.composetemplate.view.ui.components.Notifications

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.mibenia.composetemplate.Services.Analytics.Intercom.safeIntercomClient
import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.model.Channel.ViewModel.rememberChannelListState
import com.mibenia.composetemplate.model.Post.ViewModel.NotificationsViewModel
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.view.ui.components.SearchBar.SearchTextField
import com.mibenia.composetemplate.view.ui.components.User.Search.SearchUsersViewModel
import com.mibenia.composetemplate.view.ui.components.keyboards.KeyboardContainer

import io.intercom.android.sdk.Intercom

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Limits how many posts show: null shows every post, and a number shows at most that many, so a
 * prefix of 5 with 12 posts shows 5.
 */
@Composable
fun NotificationsList(
    viewModel: NotificationsViewModel = NotificationsViewModel.shared,
    searchViewModel: SearchUsersViewModel = SearchUsersViewModel.shared,
    navController: NavController,
    prefix: Int? = null
) {
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val (unreadCountState, sortedChannelsState) = rememberChannelListState()
    KeyboardContainer({}) {
        Column {
            Column(
                Modifier.animateContentSize()
            ) {
                SearchTextField(
                    text = searchViewModel.searchString,
                    placeholder = "Search Members",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(8.dp),
                    onFocusChange = {
                        if (it) {
                            searchViewModel.prefix.value = 3
                        }
                    },
                    onValueChange = {
                        searchViewModel.onSearchTextChanged(it)
                        coroutineScope.launch(Dispatchers.Main) {
                            // scrollToItem is a suspend function, so it runs in the remembered
                            // scope; going back to item 0 keeps the search header in view as the
                            // results change.
                            listState.scrollToItem(0)
                        }
                    }
                )
                // The followers panel appears only when there is a current user with a non-empty
                // follower list, and the parent's animateContentSize animates the height change.
                UserViewModel.current()?.let { user ->
                    AnimatedVisibility(visible = user.followerListViewModel.list.isNotEmpty()) {
                        followersPanel(navController)
                    }
                }
            }
            LazyColumn(
                state = listState,
                modifier = Modifier
                    .fillMaxWidth()
                    .animateContentSize()
            ) {
                item {
                    searchHeader(searchViewModel = searchViewModel)
                }
                // take never goes past the list's end, so with a prefix of 3, ten users show three
                // and two users show two.
                val searchList = searchViewModel.list.take(searchViewModel.prefix.value)
                items(searchList) { user ->
                    user.userItem(navController)
                }
                item {
                    searchFooter(searchViewModel = searchViewModel)
                }

                // Channel rows are added only when the current user has a channel list view model,
                // so without a user the search section is followed directly by the notifications
                // item.
                UserViewModel.current()?.let { user ->
                    if (user.channelListViewModel != null) {
                        item {
                            channelHeader(navController, unreadCountState)
                        }
                        // Only the first three sorted channels are shown, and each objectId must
                        // be unique because lazy list keys cannot repeat.
                        val channelList = sortedChannelsState.value.take(3)
                        items(channelList, key = { it.objectId }) { channel ->
                            channel.channelItem(navController = navController)
                        }
                    }
                }

                //Notifications:
                item {
                    setNotifications()
                }
                item {
                    postsHeader(viewModel)
                }
                // A null prefix falls back to the full list size, so take returns every post.
                val list = viewModel.list.take(prefix ?: viewModel.list.size)
                items(list, key = { it.objectId }) { post ->
                    post.postItem(navController = navController)
                }
            }
        }
    }
    // With Unit as the key, this effect runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(key1 = Unit) {
        SidekickAnalytics.shared.safeIntercomClient()?.setLauncherVisibility(
            Intercom.Visibility.VISIBLE
        )
    }
    DisposableEffect(Unit) {
        onDispose {
        }
    }

    // Runs once on entry and starts the follower, following and notification queries in that
    // order, skipping the user queries when no user is current.
    LaunchedEffect(Unit) {
        UserViewModel.current()?.let { user ->
            user.followerListViewModel?.safeInitializeQuery()
        }
        UserViewModel.current()?.let { user ->
            user.followingListViewModel?.safeInitializeQuery()
        }
        NotificationsViewModel.shared.safeInitializeQuery(true)
    }
}
