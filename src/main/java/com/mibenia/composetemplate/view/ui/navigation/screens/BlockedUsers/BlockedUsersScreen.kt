/*
 * Shows the current user's blockedIds in a padded lazy column, with one BlockedUserCell per id
 * that loads and draws its own user.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.BlockedUsers

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current

@Composable
fun BlockedUsersScreen(navController: NavController) {
    // With no current user or null blockedIds, the screen composes nothing.
    UserViewModel.current()?.blockedIds?.let { blockedIds ->
        val modifier: Modifier = Modifier.padding(horizontal = 10.dp)

        LazyColumn(modifier = modifier) {
            // Each cell checks blockedIds again, so an id that has been unblocked draws nothing.
            items(blockedIds) { blockedId ->
                BlockedUserCell(userId = blockedId, navController = navController)
            }
        }
    }
}
