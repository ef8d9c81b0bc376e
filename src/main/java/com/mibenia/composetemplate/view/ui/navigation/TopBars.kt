/*
 * Holds the content and header functions that AppNavigation's routes call. Most are
 * single-expression forwards that pass the controller and the route's view model on to a screen
 * composable. The functions ending in Title draw the header pieces for their routes: a name, the
 * settings gear, the user-actions sheet opener or the settings save button. The current user's
 * profile and other users' profiles share the private UserProfile layout, so a change there shows
 * on both.
 */
package com.mibenia.composetemplate.view.ui.navigation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.mibenia.composetemplate.model.Badge.BadgeType
import com.mibenia.composetemplate.model.Channel.ViewModel.ChannelViewModel
import com.mibenia.composetemplate.model.Comment.ViewModel.CommentViewModel
import com.mibenia.composetemplate.model.Post.ViewModel.CreatePostViewModel
import com.mibenia.composetemplate.model.Post.ViewModel.PostViewModel
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.view.ui.Notion.Resources.MeetingResourceList
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel
import com.mibenia.composetemplate.view.ui.components.Post.UI.PostGrid
import com.mibenia.composetemplate.view.ui.components.User.FollowUI.FollowStats
import com.mibenia.composetemplate.view.ui.components.User.ProfileActionButtons.ActionBtn
import com.mibenia.composetemplate.view.ui.components.User.ProfileImage.ProfileImage
import com.mibenia.composetemplate.view.ui.components.User.UserActions.BottomSheetOpenIcon
import com.mibenia.composetemplate.view.ui.components.User.UserInfoText.BioText
import com.mibenia.composetemplate.view.ui.components.User.UserInfoText.UsernameText
import com.mibenia.composetemplate.view.ui.navigation.screens.BadgeSender.BadgeSenderScreen
import com.mibenia.composetemplate.view.ui.navigation.screens.BlockedUsers.BlockedUsersScreen
import com.mibenia.composetemplate.view.ui.navigation.screens.EditProfile.EditProfileScreen
import com.mibenia.composetemplate.view.ui.navigation.screens.FollowUserList.FollowUserListScreen
import com.mibenia.composetemplate.view.ui.navigation.screens.Journey.JourneyScreen
import com.mibenia.composetemplate.view.ui.navigation.screens.Journey.JourneyScreenViewModel
import com.mibenia.composetemplate.view.ui.navigation.screens.Journey.NewJourneyScreen
import com.mibenia.composetemplate.view.ui.navigation.screens.Message.MessageScreen
import com.mibenia.composetemplate.view.ui.navigation.screens.Notifications.AllMessagesScreen
import com.mibenia.composetemplate.view.ui.navigation.screens.PostCreation.CreatePostScreen
import com.mibenia.composetemplate.view.ui.navigation.screens.PostCreation.EditImageScreen
import com.mibenia.composetemplate.view.ui.navigation.screens.Settings.Sections.SaveButton
import com.mibenia.composetemplate.view.ui.navigation.screens.Settings.Sections.WebViewScreen
import com.mibenia.composetemplate.view.ui.navigation.screens.Settings.SettingsScreen
import com.mibenia.composetemplate.view.ui.navigation.screens.TopUser.TopUserScreen
import com.mibenia.composetemplate.view.ui.screens.navigation.PostDetail.PostDetailScreen

// Contents of AppNavigation's routes: each hosts the screen its route names.

@Composable
fun ZoomMeetingScreen() {
    // The meeting resource list gets a bare Column, with no padding added here.
    Column { MeetingResourceList() }
}

/**
 * The url is passed through exactly as the route gives it; nothing is parsed or checked here.
 */
@Composable
fun webviewTopBar(url: String) = WebViewScreen(url = url)

/**
 * Both post routes give PostDetailScreen a null dismissButton and the view model the route built,
 * so the post shown is the one that view model holds.
 */
@Composable
fun postDeepLinkTopBar(navController: NavController, postId: String, post: PostViewModel) =
    PostDetailScreen(navController = navController, dismissButton = null, viewModel = post)

@Composable
fun postDetailTopBar(navController: NavController, postId: String?, postVM: PostViewModel) =
    PostDetailScreen(navController = navController, dismissButton = null, viewModel = postVM)

/**
 * A null userVM or a null username gives an empty title rather than a placeholder.
 */
@Composable
fun channelDeepLinkTitle(userVM: UserViewModel?, navController: NavController) {
    Text(text = userVM?.username ?: "")
}

@Composable
fun channelDeepLinkTopBar(channelVM: ChannelViewModel, navController: NavController) =
    MessageScreen(navController = navController, channelViewModel = channelVM)

@Composable
fun messageTitle(userVM: UserViewModel, navController: NavController) {
    Text(text = userVM.username ?: "")
}

@Composable
fun messageTopBar(navController: NavController, channelViewModel: ChannelViewModel) =
    MessageScreen(navController = navController, channelViewModel = channelViewModel)

/**
 * The current user's header has no name in it, only a settings gear that navigates through
 * NavigationActions.
 */
@Composable
fun currentUserTitle(navController: NavController) {
    IconButton(onClick = { NavigationActions.NavigateToSettings(navController) }) {
        Icon(Icons.Default.Settings, contentDescription = "Settings")
    }
}

@Composable
fun currentUserTopBar(navController: NavController, currentUserVM: UserViewModel) =
    UserProfile(navController, currentUserVM)

/**
 * imMe picks the header: your own profile gets the settings gear, and anyone else's gets the
 * button that opens the user-actions sheet.
 */
@Composable
fun userProfileTitle(imMe: Boolean, navController: NavController, userViewModel: UserViewModel) {
    if (imMe) {
        currentUserTitle(navController)
    } else {
        // remember keyed on userViewModel keeps one modal view model across recompositions and
        // builds a new one when the profile's user changes, so sheet state is not carried from one
        // profile to another.
        BottomSheetOpenIcon(modalVM = remember(userViewModel) { ModalViewModel.UserActionsModalViewModel(navController, userViewModel) })
    }
}

@Composable
fun userProfileTopBar(navController: NavController, userId: String?, userViewModel: UserViewModel) =
    UserProfile(navController, userViewModel)

// The profile: picture, name, follow counts, bio, follow/message or edit buttons, then the post grid.
@Composable
private fun UserProfile(navController: NavController, model: UserViewModel) {
    // Keyed on model.id, onProfileScreenAppear runs when the profile first composes and again
    // whenever a model with a different id takes its place, but not on ordinary recompositions.
    LaunchedEffect(model.id) { model.onProfileScreenAppear() }
    // The list has exactly two items: the whole header block and the whole PostGrid, so it scrolls
    // them as two units.
    LazyColumn(modifier = Modifier.padding(horizontal = 10.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ProfileImage(size = 90, imageUrl = model.imageUrl)
                Spacer(Modifier.width(15.dp))
                Column {
                    // A null username shows as empty text so the header layout stays in place.
                    UsernameText(text = model.username ?: "")
                    FollowStats(navController, model)
                }
            }
            BioText(model.bio)
            ActionBtn(navController, model)
        }
        item { PostGrid(model, navController) }
    }
}

@Composable
fun topUserTopBar(navController: NavController) = TopUserScreen(navController)

@Composable
fun allMessagesTopBar(navController: NavController) = AllMessagesScreen(navController)

@Composable
fun editProfileTopBar(navController: NavController) = EditProfileScreen(navController)

@Composable
fun createPostTopBar(navController: NavController) = CreatePostScreen(navController)

/**
 * The onboarding route always uses JourneyScreenViewModel.onboardingJourneyViewModel instead of
 * building a view model here.
 */
@Composable
fun onboardingTopBar(navController: NavController) =
    JourneyScreen(navController, JourneyScreenViewModel.onboardingJourneyViewModel)

@Composable
fun journeysTopBar(navController: NavController) = NewJourneyScreen(navController = navController)

@Composable
fun followUserListTitle(userViewModel: UserViewModel) {
    Text(text = userViewModel.username ?: "", fontWeight = FontWeight.Bold)
}

/**
 * A missing userId reaches FollowUserListScreen as an empty string, never as null.
 */
@Composable
fun followUserListTopBar(navController: NavController, userId: String?, userViewModel: UserViewModel) =
    FollowUserListScreen(controller = navController, id = userId ?: "", model = userViewModel)

/**
 * Uses whatever CreatePostViewModel.shared holds when this composes; the route supplies no view
 * model of its own.
 */
@Composable
fun editImageTopBar(navController: NavController) =
    EditImageScreen(viewModel = CreatePostViewModel.shared.value, navController = navController)

@Composable
fun badgeTitle(badgeType: BadgeType) {
    // The title is the badge's emoji, one space, then its name.
    Text(text = "${badgeType.emoji} ${badgeType.name}", fontWeight = FontWeight.Bold)
}

@Composable
fun badgeTopBar(navController: NavController, comment: CommentViewModel, badgeType: BadgeType) =
    BadgeSenderScreen(navController, comment, badgeType)

/**
 * The settings route's header area is its save button, which gets the controller.
 */
@Composable
fun settingsTitle(navController: NavController) = SaveButton(navController)

@Composable
fun settingsTopBar(navController: NavController) = SettingsScreen(navController)

@Composable
fun blockedUsersTopBar(navController: NavController) = BlockedUsersScreen(navController)
