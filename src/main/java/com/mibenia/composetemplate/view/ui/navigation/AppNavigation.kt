/*
 * Builds the app's Compose navigation graph. AppNavigation creates a NavHost that starts at the
 * Home route and registers each destination through NavGraphBuilder extension functions. Each of
 * these maps a route string to a screen, usually wrapped in CustomTopAppBar, and most log one
 * screen-view analytics event when the destination enters composition. Destinations with path
 * arguments read ids from the back stack entry and look up view models in shared in-memory maps.
 * When the model is missing they draw nothing, except the two deep-link routes, which fetch from
 * Parse and recompose when the result arrives. Back navigation goes through popBackOnMainThread,
 * and popBackToRoot unwinds to the start destination.
 */
package com.mibenia.composetemplate.view.ui.navigation

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.text.font.FontWeight.Companion.Bold
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.navDeepLink
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.Services.Analytics.logEvent
import com.mibenia.composetemplate.model.Badge.BadgeType
import com.mibenia.composetemplate.model.Channel.Channel
import com.mibenia.composetemplate.model.Comment.Comment
import com.mibenia.composetemplate.model.Notion.JourneyDatabaseList
import com.mibenia.composetemplate.model.Post.Post
import com.parse.ParseQuery
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.ViewModel.CurrentUserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.utility.SafePrint
import com.mibenia.composetemplate.view.ui.components.CustomTopAppBar
import com.mibenia.composetemplate.view.ui.navigation.screens.Chats.ChatScreen
import com.mibenia.composetemplate.view.ui.navigation.screens.Resources.ResourcesScreen
import com.mibenia.composetemplate.view.ui.navigation.screens.home.HomeScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.rememberUserViewModel

/**
 * The default controller comes from rememberNavController, so it survives recomposition. A caller
 * can pass its own controller to drive navigation from outside, for example to navigate from
 * elsewhere in the app.
 */
@Composable
fun AppNavigation(controller: NavHostController = rememberNavController()) {
    // The start destination must match a route registered below, here the Home route added by
    // addHomeScreen; otherwise NavHost has nowhere to land.
    NavHost(
        navController = controller,
        startDestination = MenuNavigationItem.Home.name,
    ) {
        addHomeScreen(controller)
        addChatScreen(controller)
        addResourcesScreen(controller)
        addCurrentUserScreen(controller)
        addCreatePostScreen(controller)
        addPostDetailScreen(controller)
        addEditProfileScreen(controller)
        addTopUserScreen(controller)
        addZoomMeetingScreen(controller)
        addFollowUserListScreen(controller)
        addUserProfileScreen(controller)
        addMessageScreen(controller)
        addEditImageScreen(controller)
        addBadgeSenderScreen(controller)
        addSettingScreen(controller)
        addBlockedUserScreen(controller)
        addAllMessagesScreen(controller)

        // Deep-link destinations are ordinary routes that also declare URI patterns. They can be
        // opened by an incoming link as well as by navigating to "post/{id}" or "channel/{id}".
        addPostDeepLink(controller)
        addChannelDeepLink(controller)

        addJourneyDatabaseList(controller)
        addJourneysScreen(controller)
        addOnboardingScreen(controller)

        addWebviewScreen(controller)
    }
}

@Composable
fun TestNavHost() {
    val controller = rememberNavController()
    NavHost(
        navController = controller,
        startDestination = MenuNavigationItem.Journeys.name
    ) {
        addJourneysScreen(controller)
        addJourneyDatabaseList(controller)
    }
}

fun NavGraphBuilder.addJourneyDatabaseList(
    navController: NavHostController
) {
    // The route "journeyDatabaseList" is a plain string rather than a MenuNavigationItem name.
    // Callers must navigate with exactly this text. No analytics event is logged for this
    // destination.
    composable("journeyDatabaseList") {
        CustomTopAppBar(
            title = { Text(text = "List of Journeys") },
            navigateBack = true,
            navigationAction = { navController.popBackOnMainThread() },
            content = { JourneyDatabaseList() }
        )
    }
}

// Pops the back stack on the main thread; failures are printed instead of thrown
fun NavController.popBackOnMainThread() {
    // launch returns at once, so the caller does not wait for the pop. popBackStack itself runs on
    // Dispatchers.Main because NavController must be driven from the main thread.
    Root.default.scope.launch {
        try {
            withContext(Dispatchers.Main) {
                popBackStack()
            }
        } catch (e: IllegalStateException) {
            println("error navigating back")
            e.printStackTrace()
        } catch (e: Exception) {
            println("error navigating back")
            e.printStackTrace()
        }
    }
}

/**
 * A free-function form of the navigateOnMainThread extension, for call sites that hold the
 * controller as a value rather than as a receiver.
 */
fun navigateOnMainThread(navController: NavController, route: String) = navController.navigateOnMainThread(route)

/**
 * Pops every entry above the graph's start destination. Because inclusive is false, the start
 * destination itself (Home in AppNavigation) stays on the stack.
 */
fun NavController.popBackToRoot() {
    val navController = this
    // The pop runs asynchronously on the main dispatcher, so code after a popBackToRoot call still
    // sees the old back stack.
    GlobalScope.launch(Dispatchers.Main) {
        navController.popBackStack(
            destinationId = navController.graph.startDestinationId,
            inclusive = false
        )
    }
}

// Home Screen
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
fun NavGraphBuilder.addHomeScreen(
    navController: NavHostController
) {
    // The route is the item's name, so navigating to Home means passing exactly
    // MenuNavigationItem.Home.name.
    composable(MenuNavigationItem.Home.name) {
        HomeScreen(navController)
        // Keyed on Unit, the effect runs once when the destination enters composition and not on
        // later recompositions. The view is therefore logged once per visit. The empty onDispose
        // is needed only because DisposableEffect requires one.
        DisposableEffect(Unit) {
            SidekickAnalytics.shared.logEvent(
                "ViewedScreen__${MenuNavigationItem.Home.name}"
            )

            onDispose {}
        }

    }
}

/**
 * The url is an optional query argument. Navigating to "webview?url=..." fills it, and a plain
 * "webview" leaves it absent.
 */
fun NavGraphBuilder.addWebviewScreen(navController: NavHostController) {
    composable(
        route = "webview?url={url}"
    ) { backStackEntry ->
        val url = backStackEntry.arguments?.getString("url") ?: ""

        CustomTopAppBar(
            title = { Text(text = "Web") },
            navigateBack = true,
            navigationAction = { navController.popBackOnMainThread() },
            content = {
                webviewTopBar(url = url)
            }
        )

        // The url is attached to the event as a parameter, so each logged view records which page
        // was opened.
        DisposableEffect(Unit) {
            SidekickAnalytics.shared.logEvent(
                "ViewedScreen_WebView",
                mutableMapOf("url" to url)
            )

            onDispose {}
        }
    }
}


// Chat Screen
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
fun NavGraphBuilder.addChatScreen(
    navController: NavHostController
) {
    // Same pattern as Home: the screen receives the controller for its own navigation, and one
    // view event is logged per visit.
    composable(MenuNavigationItem.Chats.name) {
        ChatScreen(navController)
        DisposableEffect(Unit) {
            SidekickAnalytics.shared.logEvent(
                "ViewedScreen_${MenuNavigationItem.Chats.name}"
            )

            onDispose {}
        }

    }
}

// Resources Screen
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
fun NavGraphBuilder.addResourcesScreen(
    navController: NavHostController
) {
    // Same pattern as Home and Chats, keyed on the Resources item's name.
    composable(MenuNavigationItem.Resources.name) {
        ResourcesScreen(navController)
        DisposableEffect(Unit) {
            SidekickAnalytics.shared.logEvent(
                "ViewedScreen_${MenuNavigationItem.Resources.name}"
            )

            onDispose {}
        }

    }
}

// Zoom Meeting Screen
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
fun NavGraphBuilder.addZoomMeetingScreen(
    navController: NavHostController
) {
    // Wraps ZoomMeetingScreen in the shared top bar with a back arrow that calls
    // popBackOnMainThread.
    composable(MenuNavigationItem.ZoomMeeting.name) {
        CustomTopAppBar(
            title = { Text(text = "Zoom Meetings") },
            navigateBack = true,
            navigationAction = { navController.popBackOnMainThread() },
            content = {
                ZoomMeetingScreen()
            },
        )

        DisposableEffect(Unit) {
            SidekickAnalytics.shared.logEvent(
                "ViewedScreen_${MenuNavigationItem.ZoomMeeting.name}"
            )

            onDispose {}
        }
    }
}


// Post Deep Link
fun NavGraphBuilder.addPostDeepLink(navController: NavHostController) {
    // The in-app route and the deep-link pattern share the {postId} placeholder, so both fill the
    // same "postId" argument.
    composable(
        route = "post/{postId}",
        deepLinks = listOf(
            navDeepLink { uriPattern = "https://www.example.com" + "/post/{postId}" },
        )
    ) { navBackStack ->

        val postId = navBackStack.arguments?.getString("postId")

        // With no postId argument, the destination renders nothing and logs nothing.
        if (null != postId) {

            val scope = rememberCoroutineScope()

            // A post not yet in Post.vms (e.g. a cold start from a push) is fetched by id.
            var post by remember(postId) { mutableStateOf(Post.vms[postId]) }
            // Keyed on postId, the fetch runs once per id instead of on every recomposition. It is
            // skipped when the map already had the post. "poster" is included so the poster object
            // comes back in the same query. The callback's error is ignored, and when no object is
            // returned the state stays null.
            LaunchedEffect(postId) {
                if (post == null) ParseQuery.getQuery(Post::class.java).include("poster").getInBackground(postId) { fetched, _ ->
                    fetched?.safeGetViewModel { vm -> post = vm }
                }
            }

            // Analytics is logged once the post is loaded.
            val loadedPost = post
            // Example: a link to post "abc" that is not in Post.vms first composes with post ==
            // null, so only the waiting message prints. When the fetch assigns the view model, the
            // state change recomposes this block, and the top bar and analytics appear.
            if (loadedPost != null) {
                CustomTopAppBar(
                    navigateBack = true,
                    navigationAction = { navController.popBackOnMainThread() },
                    content = {
                        postDeepLinkTopBar(navController, postId, loadedPost)
                    }
                )

                // This effect first enters composition only once loadedPost is non-null, so the
                // event is not logged while the post is still loading.
                DisposableEffect(Unit) {
                    SidekickAnalytics.shared.logEvent(
                        "ViewedScreen_DeepLink_POST"
                    )

                    onDispose {}
                }


            } else { // post is not loaded yet, so nothing is shown
                // This runs on every recomposition while the post is missing, so the message can
                // print more than once for one id.
                SafePrint("waiting for " + postId + ", not yet in the vms " + Post.vms[postId])
            }
        }

    }
}

// Channel Deep Link
fun NavGraphBuilder.addChannelDeepLink(navController: NavHostController) {
    // Mirrors the post deep link: the route and the URI pattern both fill the "channelId"
    // argument.
    composable(
        route = "channel/{channelId}",
        deepLinks = listOf(
            navDeepLink { uriPattern = "https://www.example.com" + "/channel/{channelId}" },
        )
    ) { navBackStack ->

        val channelId = navBackStack.arguments?.getString("channelId")
        // A channel not yet in Channel.vms (e.g. a cold start from a push) is fetched by id.
        var loadedChannel by remember(channelId) { mutableStateOf(Channel.vms[channelId]) }
        // This scope belongs to the composition. A coroutine launched from the Parse callback is
        // cancelled if the destination leaves composition before it finishes.
        val scope = rememberCoroutineScope()
        // Fetches only when the channel is neither cached nor missing an id. Including "users"
        // returns the channel's users with it. getChannelViewModel runs in the composition scope,
        // and assigning loadedChannel recomposes this destination.
        LaunchedEffect(channelId) {
            if (loadedChannel == null && channelId != null) {
                ParseQuery.getQuery(Channel::class.java).include("users").getInBackground(channelId) { channel, _ ->
                    channel?.let { scope.launch { loadedChannel = it.getChannelViewModel() } }
                }
            }
        }
        // Copied into a local val so the smart cast to non-null holds for the rest of the block;
        // the delegated var cannot be smart-cast.
        val channelVM = loadedChannel

        // Until the channel is loaded, the destination stays blank.
        if (null == channelVM) {
            // Returning early leaves the destination blank until the fetch assigns loadedChannel.
            // Unlike most destinations, this route logs no view event, even after loading.
            println("Channel not found for $channelId")
            return@composable
        }

        // we don't have the userVM yet, so we need to find it
        var userVM    = channelVM.data.notMeUser()?.rememberUserViewModel()

        // userVM is null when notMeUser() returns null. In that case the info action does nothing,
        // and channelDeepLinkTitle receives null.
        CustomTopAppBar(
            title = { channelDeepLinkTitle(userVM, navController) },
            navigateBack = true,
            navigationAction = { navController.popBackOnMainThread() },
            topBarAction = { if (userVM != null) {
                NavigationActions.NavigateToUserProfile(userVM!!.data, navController)
            } },
            topBarActionIcon = Icons.Default.Info,
            content = {
                channelDeepLinkTopBar(channelVM, navController)
            }
        )
    }
}


// Current User
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
fun NavGraphBuilder.addCurrentUserScreen(
    navController: NavHostController
) {
    // Shows nothing when there is no current user view model. The top bar here has no back arrow,
    // only actions from currentUserTitle.
    composable(MenuNavigationItem.Profile.name) {
        val currentUserVM = CurrentUserViewModel.current()
        if (null != currentUserVM) {
            CustomTopAppBar(
                actions = { currentUserTitle(navController) },
                content = {
                    currentUserTopBar(navController, currentUserVM)
                }
            )

            DisposableEffect(Unit) {
                SidekickAnalytics.shared.logEvent(
                    "ViewedScreen_${MenuNavigationItem.Profile.name}"
                )

                onDispose {}
            }

        }
    }
}

// TopUser
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
fun NavGraphBuilder.addTopUserScreen(
    navController: NavHostController
) {
    composable(MenuNavigationItem.TopUser.name) {
        CustomTopAppBar(
            title = { Text(text = "Top Users") },
            navigateBack = true,
            navigationAction = { navController.popBackOnMainThread() },
            content = {
                topUserTopBar(navController)
            }
        )

        DisposableEffect(Unit) {
            SidekickAnalytics.shared.logEvent(
                "ViewedScreen_${MenuNavigationItem.TopUser.name}"
            )

            onDispose {}
        }
    }
}

// AllMessages
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
fun NavGraphBuilder.addAllMessagesScreen(
    navController: NavHostController
) {
    composable(MenuNavigationItem.DirectMessages.name) {
        CustomTopAppBar(
            title = { Text(text = "Direct Messages") },
            navigateBack = true,
            navigationAction = { navController.popBackOnMainThread() },
            content = {
                allMessagesTopBar(navController)
            }
        )

        DisposableEffect(Unit) {
            SidekickAnalytics.shared.logEvent(
                "ViewedScreen_${MenuNavigationItem.DirectMessages.name}"
            )

            onDispose {}
        }
    }
}


// Post Detail
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
fun NavGraphBuilder.addPostDetailScreen(
    navController: NavHostController
) {
    // Reads the post only from Post.vms and does not fetch it. Callers must navigate to
    // "PostDetailScreen/{id}" only after the post's view model is in the map; otherwise the
    // destination stays blank.
    composable("PostDetailScreen/{postId}") { navBackStackEntry ->
        val postId = navBackStackEntry.arguments?.getString("postId")
        val postVM = Post.vms[postId]

        if (postVM != null) {
            CustomTopAppBar(
                navigateBack = true,
                navigationAction = { navController.popBackOnMainThread() },
                content = {
                    postDetailTopBar(navController, postId, postVM)
                }
            )

            DisposableEffect(Unit) {
                SidekickAnalytics.shared.logEvent(
                    "ViewedScreen_PostDetailScreen"
                )

                onDispose {}
            }
        }
    }
}

// Edit Profile Screen
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
fun NavGraphBuilder.addEditProfileScreen(
    navController: NavHostController
) {
    // A static route with no arguments. The screen gets its data through editProfileTopBar and the
    // controller.
    composable(MenuNavigationItem.EditProfile.name) {
        CustomTopAppBar(
            title = { Text(text = "Edit Profile", fontWeight = Bold) },
            navigateBack = true,
            navigationAction = { navController.popBackOnMainThread() },
            content = {
                editProfileTopBar(navController)
            }
        )

        DisposableEffect(Unit) {
            SidekickAnalytics.shared.logEvent(
                "ViewedScreen_${MenuNavigationItem.EditProfile.name}"
            )

            onDispose {}
        }

    }
}

// Create Post Screen
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
fun NavGraphBuilder.addCreatePostScreen(
    navController: NavHostController
) {
    // Same static pattern as Edit Profile, keyed on the CreatePost item's name.
    composable(MenuNavigationItem.CreatePost.name) {
       CustomTopAppBar(
           title = { Text(text = "Create Post", fontWeight = Bold) },
           navigateBack = true,
           navigationAction = { navController.popBackOnMainThread() },
           content = {
               createPostTopBar(navController)
           }
       )

        DisposableEffect(Unit) {
            SidekickAnalytics.shared.logEvent(
                "ViewedScreen_${MenuNavigationItem.CreatePost.name}"
            )

            onDispose {}
        }

    }
}

// UserProfile
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
fun NavGraphBuilder.addUserProfileScreen(
    navController: NavHostController
) {
    // Used for any user's profile. The same route serves both the current user and others; imMe
    // tells userProfileTitle which case applies.
    composable("UserProfileScreen/{userId}") { navBackStackEntry ->
        val userId = navBackStackEntry.arguments?.getString("userId")
        // If there is no current user, the right side is null, so imMe is false for every non-null
        // userId.
        val imMe = userId == CurrentUserViewModel.current()?.id
        // Like the post detail route, this depends on User.viewModels already holding the user; a
        // missing entry leaves the destination blank.
        val userViewModel = User.viewModels[userId]

        if (userViewModel != null) {
            CustomTopAppBar(
                navigateBack = true,
                actions = { userProfileTitle(imMe, navController, userViewModel)
                },
                navigationAction = { navController.popBackOnMainThread() },
                content = {
                    userProfileTopBar(navController, userId, userViewModel)
                }
            )

            // The event name is "ViewedScreen_CurrentUser" whether or not imMe is true.
            DisposableEffect(Unit) {
                SidekickAnalytics.shared.logEvent(
                    "ViewedScreen_CurrentUser"
                )

                onDispose {}
            }
        }
    }
}

// Onboarding
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
fun NavGraphBuilder.addOnboardingScreen(
    navController: NavHostController
) {
    // Static route keyed on the Onboarding item's name, with the usual back arrow and a one-time
    // view event.
    composable(MenuNavigationItem.Onboarding.name) {
        CustomTopAppBar(
            title = { Text(text = "Onboarding", fontWeight = Bold) },
            navigateBack = true,
            navigationAction = { navController.popBackOnMainThread() },
            content = {
                onboardingTopBar(navController)
            }
        )

        DisposableEffect(Unit) {
            SidekickAnalytics.shared.logEvent(
                "ViewedScreen_${MenuNavigationItem.Onboarding.name}"
            )

            onDispose {}
        }

    }
}

// Journeys Screen
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
fun NavGraphBuilder.addJourneysScreen(
    navController: NavHostController
) {
    // Also registered in TestNavHost, where it is the start destination.
    composable(MenuNavigationItem.Journeys.name) {
        CustomTopAppBar(
            title = { Text(text = "Journeys", fontWeight = Bold) },
            navigateBack = true,
            navigationAction = { navController.popBackOnMainThread() },
            content = {
                journeysTopBar(navController)
            }
        )

        DisposableEffect(Unit) {
            SidekickAnalytics.shared.logEvent(
                "ViewedScreen_${MenuNavigationItem.Journeys.name}"
            )

            onDispose {}
        }

    }
}


// Follower List
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
fun NavGraphBuilder.addFollowUserListScreen(
    navController: NavHostController
) {
    // Needs the user's view model to be in User.viewModels already. The title comes from
    // followUserListTitle for that user.
    composable("FollowUserListScreen/{userId}") { navBackStackEntry ->
        val userId = navBackStackEntry.arguments?.getString("userId")
        val userViewModel = User.viewModels[userId]

        if (userViewModel != null) {
            CustomTopAppBar(
                title = { followUserListTitle(userViewModel)
                },
                navigateBack = true,
                navigationAction = { navController.popBackOnMainThread() },
                content = {
                    followUserListTopBar(navController, userId, userViewModel)
                }
            )

            DisposableEffect(Unit) {
                SidekickAnalytics.shared.logEvent(
                    "ViewedScreen_FollowUserListScreen"
                )

                onDispose {}
            }
        }
    }
}

fun NavGraphBuilder.addEditImageScreen(
    navController: NavHostController
) {
    // The route uses the CreateImagePost item's name while the screen is titled "Edit Image".
    // Callers navigate with MenuNavigationItem.CreateImagePost.name.
    composable(MenuNavigationItem.CreateImagePost.name) {
        CustomTopAppBar(
            title = { Text(text = "Edit Image", fontWeight = Bold) },
            navigateBack = true,
            navigationAction = { navController.popBackOnMainThread() },
            content = {
                editImageTopBar(navController)
            }
        )

        DisposableEffect(Unit) {
            SidekickAnalytics.shared.logEvent(
                "ViewedScreen_${MenuNavigationItem.CreateImagePost.name}"
            )

            onDispose {}
        }

    }
}

// Message Screen
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
fun NavGraphBuilder.addMessageScreen(
    navController: NavHostController
) {
    // Two lookups gate this screen: the channel must be in Channel.vms, and notMeUser() must yield
    // a user. If either is missing, nothing is drawn.
    composable("MessageScreen/{channelId}") { navBackStackEntry ->
        val channelId = navBackStackEntry.arguments?.getString("channelId")
        val channelViewModel = Channel.vms[channelId]

        if (channelViewModel != null) {
            // Called during composition on each recomposition of this destination, after the
            // channel lookup has succeeded.
            val userModel = channelViewModel.data.notMeUser()?.rememberUserViewModel()

            if (userModel != null) {

                CustomTopAppBar(
                    title = {
                        messageTitle(userVM = userModel, navController = navController)
                    },
                    navigateBack = true,
                    navigationAction = { navController.popBackOnMainThread() },
                    topBarAction = {
                        NavigationActions.NavigateToUserProfile(userModel.data, navController)
                    },
                    topBarActionIcon = Icons.Default.Info,
                    content = {
                        messageTopBar(navController, channelViewModel)
                    }
                )

                DisposableEffect(Unit) {
                    SidekickAnalytics.shared.logEvent(
                        "ViewedScreen_MessageScreen"
                    )

                    onDispose {}
                }

            }
        }
    }
}

// BadgeSender Screen
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
fun NavGraphBuilder.addBadgeSenderScreen(
    navController: NavHostController
) {
    // Two path arguments are needed, for example "BadgeSenderScreen/c1/gold". The first names a
    // comment in Comment.vms, and the second is matched against BadgeType slugs.
    composable("BadgeSenderScreen/{commentId}/{badgeTypeSlug}") { navBackStackEntry ->
        val commentId = navBackStackEntry.arguments?.getString("commentId")
        val badgeTypeSlug = navBackStackEntry.arguments?.getString("badgeTypeSlug")
        // firstOrNull takes the first badge type whose slug equals the argument. An unknown or
        // missing slug gives null, and the screen is skipped.
        val badgeType = BadgeType.badgeList.firstOrNull { it.slug == badgeTypeSlug }
        val comment = Comment.vms[commentId]

        // Both the comment and the badge type must resolve. If either is absent, the destination
        // renders nothing and logs nothing.
        if (comment != null && badgeType != null) {
            CustomTopAppBar(
                title = { badgeTitle(badgeType) },
                navigateBack = true,
                navigationAction = { navController.popBackOnMainThread() },
                content = {
                    badgeTopBar(navController, comment, badgeType)
                }
            )

            DisposableEffect(Unit) {
                SidekickAnalytics.shared.logEvent(
                    "ViewedScreen_BadgeSenderScreen"
                )

                onDispose {}
            }
        }
    }
}

// Settings Screen
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
fun NavGraphBuilder.addSettingScreen(
    navController: NavHostController
) {
    // The route is a literal string, not a MenuNavigationItem name.
    composable("SettingsScreen") {
        // Without a current user the destination returns before drawing, so neither the settings
        // UI nor its view event appears.
        if (null == UserViewModel.current()) {
            return@composable
        }
        CustomTopAppBar(
            title = { Text(text = "Settings", fontWeight = Bold) },
            navigateBack = true,
            actions = { settingsTitle(navController) },
            navigationAction = { navController.popBackOnMainThread() },
            content = {
                settingsTopBar(navController)
            }
        )

        DisposableEffect(Unit) {
            SidekickAnalytics.shared.logEvent(
                "ViewedScreen_SettingsScreen"
            )

            onDispose {}
        }

    }
}

// Blocked User Screen
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
fun NavGraphBuilder.addBlockedUserScreen(
    navController: NavHostController
) {
    // A static route with a literal name. The blocked-user list itself is drawn by
    // blockedUsersTopBar.
    composable("BlockedUsersScreen") {
        CustomTopAppBar(
            title = { Text(text = "Blocked Users", fontWeight = Bold) },
            navigateBack = true,
            navigationAction = { navController.popBackOnMainThread() },
            content = {
                blockedUsersTopBar(navController)
            }
        )

        // Logged once per visit under a fixed event name, since this route has no
        // MenuNavigationItem to take a name from.
        DisposableEffect(Unit) {
            SidekickAnalytics.shared.logEvent(
                "ViewedScreen_BlockedUsersScreen"
            )

            onDispose {}
        }

    }
}
