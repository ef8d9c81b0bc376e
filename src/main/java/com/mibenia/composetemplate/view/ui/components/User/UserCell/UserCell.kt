/*
 * Draws one user row with an avatar, a handle and an optional follow or message button, and
 * tapping the row opens that user's profile. Below the row it can add a card with today's comment
 * count and a faint divider. UserCell takes every value from the UserViewModel it is given and
 * calls its onAppear once for each object id. CustomDivider and TodaysCommentCount are small
 * helpers that UserCell uses below the row.
 */
package com.mibenia.composetemplate.view.ui.components.User.UserCell

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.view.ui.components.EmpathyCard
import com.mibenia.composetemplate.view.ui.components.LargeTitle
import com.mibenia.composetemplate.view.ui.components.Caption
import com.mibenia.composetemplate.view.ui.components.User.FollowUI.FollowBtn
import com.mibenia.composetemplate.view.ui.components.User.ProfileActionButtons.MessageBtn
import com.mibenia.composetemplate.view.ui.components.User.ProfileImage.ProfileImage
import com.mibenia.composetemplate.view.ui.components.User.UserInfoText.UsernameText
import com.mibenia.composetemplate.view.ui.navigation.NavigateToUserProfile
import com.mibenia.composetemplate.view.ui.navigation.NavigationActions

@Composable
fun UserCell(
    userViewModel: UserViewModel,
    navController: NavController,
    showActions: Boolean = false, showMessageButton: Boolean = false, showCommentCount: Boolean = false,
    showDivider: Boolean = true,
    modifier: Modifier = Modifier
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The caller's modifier and the click handler apply only to this row, so the comment card
        // and the divider below it do not navigate when tapped.
        Row(modifier = modifier.clickable {
            NavigationActions.NavigateToUserProfile(userViewModel.data, navController)
        }, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {

            ProfileImage(size = 50, imageUrl = userViewModel.imageUrl)
            Spacer(Modifier.width(5.dp))
            // This column and the Spacer after it both have weight 1f, so they share the leftover
            // width equally; with 200dp free, each gets 100dp and the action button sits at the
            // far end.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Prefer the loaded user object (the current user, or one with fetched fields) over the cached name
                val username = (userViewModel.data.takeIf { it?.objectId == User.current()?.objectId || it?.keySet()?.isEmpty() == false } as User?)?.username ?: userViewModel.username ?: "..."
                UsernameText(text = "@$username", withAt = false)
            }
            Spacer(Modifier.weight(1f))
            // Actions are hidden when this cell shows the signed-in user, judged by comparing view
            // model ids.
            if (showActions && userViewModel.id != UserViewModel.current()?.id) {
                // Both flags must hold for Message, so a user who disallows messages gets Follow
                // even when showMessageButton is true.
                if (showMessageButton && userViewModel.allowMessages())
                    MessageBtn(modifier = Modifier.padding(horizontal = 8.dp), navController = navController, model = userViewModel)
                else
                    FollowBtn(model = userViewModel, modifier = Modifier.width(120.dp))
            }
        }
        if (showCommentCount)
            TodaysCommentCount(commentCount = userViewModel.todaysComments)

        if (showDivider) {
            CustomDivider()
        }
    }

    // Keyed on the object id, onAppear runs on first composition and again only if the id changes,
    // not on every recomposition.
    LaunchedEffect(userViewModel.data.objectId) {
        userViewModel.onAppear()
    }
}

@Composable
fun CustomDivider() {
    // The 8dp vertical padding adds space both above and below the 1dp line.
    Divider(
        modifier = Modifier.padding(vertical = 8.dp),
        thickness = 1.dp, color = Color.LightGray.copy(alpha = 0.2f)
    )
}

@Composable
fun TodaysCommentCount(commentCount: Int) {
    EmpathyCard {

        Row(
            modifier = Modifier.padding(8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The count is shown as plain digits, so 3 is displayed as "3".
            LargeTitle(text = commentCount.toString())
            Icon(
                imageVector = Icons.Rounded.FavoriteBorder,
                contentDescription = "badge", modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .size(20.dp), tint = MaterialTheme.colorScheme.primary
            )
            Caption(text = "Number of times they supported others today")
        }
    }
}
