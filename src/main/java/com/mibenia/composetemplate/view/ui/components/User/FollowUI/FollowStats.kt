/*
 * Shows a user's follower and following counts side by side, each one clickable. FollowStats puts
 * two FollowCount columns in a row, followers first and following second, with a 20dp gap between
 * them. Each FollowCount reads its number from the nullable view model. On a click it passes the
 * same model, flag and NavController to NavigationActions.NavigateToFollowUserList.
 */
package com.mibenia.composetemplate.view.ui.components.User.FollowUI

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.mibenia.composetemplate.R
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.view.ui.navigation.NavigateToFollowUserList
import com.mibenia.composetemplate.view.ui.navigation.NavigationActions

@Composable
fun FollowStats(
    navController: NavController,
    model: UserViewModel?
) {

    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The false flag selects the follower count and the followers label.
        FollowCount(
            navController,
            model,
            false
        )

        Spacer(modifier = Modifier.width(20.dp))

        // The true flag selects the following count and the followings label.
        FollowCount(
            navController,
            model,
            true
        )
    }
}


@Composable
fun FollowCount(
    navController: NavController,
    model: UserViewModel?,
    isFollowing: Boolean
) {
    Column(
        Modifier.clickable {
            // The model is passed on as it is, even when it is null.
            NavigationActions.NavigateToFollowUserList(
                model,
                isFollowing,
                navController
            )
        },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Shows "0" while no user is loaded
        val components = model?.let {
            // For example, if isFollowing is true and followingCount() returns 12, the text
            // becomes "12".
            if (isFollowing) {
                it.followingCount()
            } else {
                it.followerCount()
            }
        }?.toString() ?: "0"

        Text(
            text = components,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold
        )
        // The same flag picks both the label and the count, so each number stays paired with its
        // label.
        if (isFollowing) {
            Text(text = stringResource(id = R.string.followings))
        } else {
            Text(text = stringResource(id = R.string.followers))
        }
    }
}
