/*
 * Enum names double as route prefixes: routes are built as name/id, and fromRoute maps a route
 * back to its screen by the part before the first slash.
 */
package com.mibenia.composetemplate.view.ui.navigation

enum class NavigationScreens {
    HomeScreen, PostDetailScreen, UserProfileScreen, EditProfileScreen, FollowUserListScreen, MessageScreen, BadgeSenderScreen, SettingsScreen, BlockedUsersScreen;

    companion object {
        /**
         * For "PostDetailScreen/abc" the prefix is "PostDetailScreen"; a route without a slash is
         * compared whole, and an unknown prefix throws IllegalArgumentException.
         */
        fun fromRoute(route: String?): NavigationScreens =
            when (route?.substringBefore("/")) {
                HomeScreen.name -> HomeScreen
                MessageScreen.name -> MessageScreen
                PostDetailScreen.name -> PostDetailScreen
                UserProfileScreen.name -> UserProfileScreen
                FollowUserListScreen.name -> FollowUserListScreen
                EditProfileScreen.name -> EditProfileScreen
                BadgeSenderScreen.name -> BadgeSenderScreen
                SettingsScreen.name -> SettingsScreen
                BlockedUsersScreen.name -> BlockedUsersScreen
                // A null route maps to HomeScreen.
                null -> HomeScreen
                else -> throw IllegalArgumentException("Route $route is not recognized.")
            }
    }
}
