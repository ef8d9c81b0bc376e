/*
 * Search rows show only while the search view model reports the list visible and the query is
 * non-empty. The messages header shows only once the current user has channels, and both spinners
 * follow their view model's isLoading state. Each function renders one kind of row and takes its
 * data from its receiver or parameters.
 */
package com.mibenia.composetemplate.view.ui.components.Notifications

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.mibenia.composetemplate.model.Channel.Channel
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.Post.ViewModel.NotificationsViewModel
import com.mibenia.composetemplate.model.Post.ViewModel.rememberPostViewModel
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.view.ui.components.Bold
import com.mibenia.composetemplate.view.ui.components.Message.ChatChannelCell
import com.mibenia.composetemplate.view.ui.components.Post.UI.LoadingWithImage
import com.mibenia.composetemplate.view.ui.components.User.Search.SearchUsersViewModel
import com.mibenia.composetemplate.view.ui.navigation.navigateOnMainThread

import unnamed.rememberUserViewModel

// The rows NotificationsList builds its LazyColumn from.

@Composable
fun AnimatedVisibilityScope.followersPanel(navController: NavController) {
    RecentFollowersBadge(navController)
}

/** Spinner while a member search runs. */
@Composable
fun LazyItemScope.searchHeader(searchViewModel: SearchUsersViewModel) {
    // The LazyItemScope receiver is passed on to LoadingIndicatorItem as this.
    Column { LoadingIndicatorItem(this, searchViewModel) }
}

/** One found member; rows fade out when the query is cleared. */
@Composable
fun User.userItem(navController: NavController, searchViewModel: SearchUsersViewModel = SearchUsersViewModel.shared) {
    val vm = rememberUserViewModel()
    Column {
        // The row is gated on both listIsVisible and a non-empty searchString, so clearing the
        // query fades out every result row even while the list stays visible.
        AnimatedVisibility(
            visible = searchViewModel.listIsVisible.value && searchViewModel.searchString.value.isNotEmpty(),
            enter = fadeIn(), exit = fadeOut()
        ) {
            UserCellItem(vm, navController)
        }
    }
}

/** "Show More" while more members were found than are listed. */
@Composable
fun LazyItemScope.searchFooter(searchViewModel: SearchUsersViewModel) {
    Column { SearchResults(searchViewModel, this) }
}

/** Direct-messages header, shown once the user has conversations. */
@Composable
fun channelHeader(navController: NavController, unreadCountState: MutableState<Int>) {
    // This is read on each composition. It is false when there is no current user or no channel
    // list model, and then the header stays hidden.
    val hasConversations = UserViewModel.current()?.channelListViewModel?.list?.isNotEmpty() == true
    Column {
        AnimatedVisibility(visible = hasConversations) {
            // The caller's unread count state is passed through to the header.
            DirectMessagesHeader(navController, unreadCountState)
        }
    }
}

@Composable
fun Channel.channelItem(navController: NavController) {
    // ChatChannelCell handles the tap and the navigation to the conversation.
    ChatChannelCell(chatChannel = this, navHostController = navController)
}

@Composable
fun setNotifications() {
    // A plain bold title for the notifications section.
    Bold("Notifications", Modifier.padding(8.dp))
}

/** Spinner while the notifications load. */
@Composable
fun postsHeader(viewModel: NotificationsViewModel) {
    LoadingWithImage(loadingMessage = "Loading Notifications", visible = viewModel.isLoading.value)
}

/** A post with new comments; tapping it opens the post. */
@Composable
fun Post.postItem(navController: NavController) {
    // The post's view model supplies the id that builds the post detail route.
    val vm = rememberPostViewModel()
    NotificationCell(
        notification = this,
        modifier = Modifier.clickable { navigateOnMainThread(navController, "PostDetailScreen/${vm.id}") }
    )
}
