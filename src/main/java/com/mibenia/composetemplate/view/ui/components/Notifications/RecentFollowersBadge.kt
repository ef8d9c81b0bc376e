/*
 * Wraps RecentFollowersCount and forwards only the NavController, so the badge can be placed
 * inside AnimatedVisibility content with the other notification items.
 */
package com.mibenia.composetemplate.view.ui.components.Notifications

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

import com.mibenia.composetemplate.view.ui.components.User.FollowUI.RecentFollowersCount

@Composable
fun AnimatedVisibilityScope.RecentFollowersBadge(navController : NavController) {
    RecentFollowersCount(navController = navController)
}
