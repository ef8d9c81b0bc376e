/*
 * Fetches one user by id once the cell is first composed, then shows a UserCell only if the
 * current user's blockedIds still holds that user's objectId.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.BlockedUsers

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.navigation.NavController

import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.model.User.ViewModel.getAUser
import com.mibenia.composetemplate.view.ui.components.User.UserCell.UserCell

import unnamed.rememberUserViewModel

@Composable
fun BlockedUserCell(userId: String, navController: NavController) {
    // Remember keeps the fetched user across recompositions; null means the fetch has not finished
    // yet.
    val user = remember {
        mutableStateOf<User?>(null)
    }

    // Keyed on Unit, so the fetch runs once while this cell stays composed, and the callback's
    // state write triggers recomposition.
    LaunchedEffect(Unit) {
        UserViewModel.getAUser(userId = userId) {
            user.value = it
        }
    }

    if (user.value != null) {
        user.value?.let { user ->
            if (UserViewModel.current()?.blockedIds?.contains(user.objectId) == true) {
                UserCell(userViewModel = user.rememberUserViewModel(), navController = navController)
            }
        }
    }
}
