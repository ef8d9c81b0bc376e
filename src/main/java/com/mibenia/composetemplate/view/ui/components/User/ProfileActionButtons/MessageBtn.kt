/*
 * Renders a profile's Message button, or a loading indicator while the current user's channel list
 * is loading. The channel list view model comes from UserViewModel.current(). Clicking opens the
 * message screen only when the passed model is non-null and allowMessages() returns true.
 * Otherwise it shows a long toast saying messages are limited to followed members. The same check
 * picks the button's container color.
 */
package com.mibenia.composetemplate.view.ui.components.User.ProfileActionButtons

import android.widget.Toast

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController

import com.mibenia.composetemplate.R
import com.mibenia.composetemplate.model.Channel.ViewModel.ChannelListViewModel
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.view.ui.components.Button.CustomButton
import com.mibenia.composetemplate.view.ui.components.LoadingIndicator
import com.mibenia.composetemplate.view.ui.navigation.NavigateToMessage
import com.mibenia.composetemplate.view.ui.navigation.NavigationActions

@Composable
fun MessageBtn(
    modifier: Modifier = Modifier,
    navController: NavController,
    model: UserViewModel?,
    navigateToRoute: Boolean = true
) {
    val channelListViewModel: ChannelListViewModel? = UserViewModel.current()
        ?.channelListViewModel

    val coroutineScope = rememberCoroutineScope()

    // Comparing with == true treats a missing view model or a null loading state as not loading,
    // so the button is shown in those cases.
    if (channelListViewModel?.isLoading?.value == true) {
        LoadingIndicator()
    } else {
        val buttonColor =
            if (model?.allowMessages() == true) MaterialTheme.colorScheme.primaryContainer
            else MaterialTheme.colorScheme.surfaceContainerLow

        CustomButton(
            text = stringResource(R.string.message),
            10.0,
            modifier = modifier,
            textColor = MaterialTheme.colorScheme.onSurface,
            containerColor = buttonColor,
        ) {
            // This matches the color condition, so a button drawn in surfaceContainerLow always
            // shows the toast and never navigates.
            if (model != null && model.allowMessages()) {
                NavigationActions.NavigateToMessage(model, navController)
            } else {
                Toast.makeText(
                    navController.context,
                    "This user only allows messages from members they are following.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
