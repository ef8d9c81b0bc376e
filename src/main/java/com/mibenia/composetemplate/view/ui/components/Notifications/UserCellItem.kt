package com.mibenia.composetemplate.view.ui.components.Notifications

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.view.ui.components.User.UserCell.UserCell

@Composable
fun AnimatedVisibilityScope.UserCellItem(
    userVM: UserViewModel,
    navController: NavController
) {
    // Always shows the actions, with 8dp padding on every side; the receiver limits
    // callers to AnimatedVisibility content.
    UserCell(
        userViewModel = userVM,
        navController = navController,
        showActions = true,
        modifier = Modifier.padding(8.dp)
    )
}
