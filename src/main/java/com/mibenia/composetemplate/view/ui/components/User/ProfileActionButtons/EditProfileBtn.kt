/*
 * Renders a full-width button labeled with the edit-profile string resource, drawn in onSurface
 * text on a surfaceContainerLow background. Clicking it sends the given NavController to the
 * EditProfile menu destination.
 */
package com.mibenia.composetemplate.view.ui.components.User.ProfileActionButtons

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController

import com.mibenia.composetemplate.R
import com.mibenia.composetemplate.view.ui.components.Button.CustomButton
import com.mibenia.composetemplate.view.ui.navigation.MenuNavigationItem
import com.mibenia.composetemplate.view.ui.navigation.navigateOnMainThread

@Composable
fun EditProfileBtn(navController: NavController) {
    CustomButton(
        text = stringResource(R.string.edit_profile),
        10.0,
        modifier = Modifier.fillMaxWidth(),
        textColor = MaterialTheme.colorScheme.onSurface,
        containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        // The route passed is MenuNavigationItem.EditProfile.name, so the navigation graph must
        // register a destination under that same string.
        navigateOnMainThread(
            navController,
            MenuNavigationItem.EditProfile.name,
        )
    }
}
