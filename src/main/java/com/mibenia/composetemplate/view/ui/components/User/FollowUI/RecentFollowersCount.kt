/*
 * Reads the current user's view model, turns countOfNewFollowers into a number, and draws one Bold
 * label whose text and primary styling both depend on whether that number is above zero.
 */
package com.mibenia.composetemplate.view.ui.components.User.FollowUI

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.view.ui.components.Bold
import com.mibenia.composetemplate.view.ui.navigation.NavigateToFollowUserList
import com.mibenia.composetemplate.view.ui.navigation.NavigationActions

/** How many followers came since the user last looked; a tap opens the followers list and marks them seen. */
@Composable
fun RecentFollowersCount(navController: NavController) {
    // With no current user the whole label is skipped, not just the count.
    val user = UserViewModel.current() ?: return
    // Only the collection's size is used: three entries give "3 new followers" in primary style,
    // and none gives the plain "Followers" label.
    val count = user.countOfNewFollowers().size
    Bold(
        text = if (count > 0) "$count new followers" else "Followers",
        modifier = Modifier
            .padding(8.dp)
            .clickable {
                // The check date is saved before navigation starts, so it is recorded even though
                // the tap also leaves this screen.
                user.setLastFollowerCheckDate()
                NavigationActions.NavigateToFollowUserList(user, false, navController)
            },
        primary = count > 0
    )
}
