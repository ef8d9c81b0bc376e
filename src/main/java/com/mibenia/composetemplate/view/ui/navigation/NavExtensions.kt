/*
 * Turns model objects into route strings of the form "<NavigationScreens name>/<id>" and passes
 * them to navigateOnMainThread, which launches navigate on the main dispatcher in Root.default's
 * scope. Each function extends NavigationActions' companion, so callers write
 * NavigationActions.NavigateToX(...). Message navigation first resolves a channel on the IO
 * dispatcher through the current user's channel list view model, then navigates from its callback.
 * Settings and blocked users navigate only when UserViewModel.current() is non-null.
 */
package com.mibenia.composetemplate.view.ui.navigation

import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.mibenia.composetemplate.model.Comment.ViewModel.CommentViewModel
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun NavigationActions.Companion.NavigateToPostDetail(post: Post, navController: NavController) {
    navController.navigateOnMainThread("${NavigationScreens.PostDetailScreen}/${post.objectId}")
}

fun NavigationActions.Companion.NavigateToUserProfile(user: User, navController: NavController) {
    navController.navigateOnMainThread("${NavigationScreens.UserProfileScreen}/${user.objectId}")
}

fun NavigationActions.Companion.NavigateToFollowUserList(
    userViewModel: UserViewModel?,
    showFollowingList: Boolean,
    navController: NavController
) {
    val objectId = userViewModel?.id

    if (showFollowingList) {
        // The follow-list choice travels on the view model as 1 or 0, set before navigating,
        // rather than in the route.
        userViewModel?.showFollowingList = 1
    } else {
        userViewModel?.showFollowingList = 0
    }

    navController.navigateOnMainThread("${NavigationScreens.FollowUserListScreen}/${objectId}")
}

fun NavigationActions.Companion.NavigateToMessage(
    userViewModel: UserViewModel?,
    navController: NavController
) {
    // Without a current user or its channel list view model nothing happens, and no other screen
    // is opened instead.
    val channelListViewModel = UserViewModel.current()?.channelListViewModel

    if (channelListViewModel != null) {
        val scope = channelListViewModel.viewModelScope
        scope.launch(Dispatchers.IO) {
            userViewModel?.data?.let {
                // Navigation happens only when the callback delivers a channel with a non-null
                // objectId; otherwise the call ends without navigating.
                channelListViewModel.getOrCreateChannel(it) { channel ->
                    channel?.let { channel1 ->
                        channel1.objectId?.let { channelId ->
                            scope.launch(Dispatchers.Main) {
                                navController.navigateOnMainThread("${NavigationScreens.MessageScreen}/${channelId}")
                            }
                        }
                    }

                }
            }


        }
    }


}

fun NavigationActions.Companion.NavigateToBadgeSender(
    commentViewModel: CommentViewModel?,
    badgeTypeSlug: String?,
    navController: NavController
) {

    val commentId = commentViewModel?.id
    // A null slug prevents navigation, while a null commentViewModel still navigates with the text
    // "null" as the comment segment.
    if (badgeTypeSlug != null) {
        navController.navigateOnMainThread(
            "${NavigationScreens.BadgeSenderScreen}/${commentId}/${badgeTypeSlug}"
        )
    }

}

fun NavigationActions.Companion.NavigateToSettings(
    navController: NavController
) {
    if (UserViewModel.current() != null) {
        navController.navigateOnMainThread(
            "${NavigationScreens.SettingsScreen}"
        )
    }
}

fun NavigationActions.Companion.NavigateToBlockedUsers(
    navController: NavController
) {
    if (UserViewModel.current() != null) {
        navController.navigateOnMainThread(
            "${NavigationScreens.BlockedUsersScreen}"
        )
    }
}

// Navigates on the main thread, whatever thread the caller is on.
fun NavController.navigateOnMainThread(route: String) {
    // The launch returns at once, so navigation occurs after the caller continues, and navigate
    // itself always runs on the main thread.
    Root.default.scope.launch(Dispatchers.Main) {
        navigate(route)
    }
}

fun popBackOnMainThread(navController: NavController) = navController.popBackOnMainThread()
