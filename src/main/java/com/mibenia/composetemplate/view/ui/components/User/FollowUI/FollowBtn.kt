/*
 * Renders a follow button whose label, colours and opacity come from the given user model's follow
 * state. That state is read on first composition and re-read when the current user's following
 * list changes size, which is how a follow started by the click shows up.
 */
package com.mibenia.composetemplate.view.ui.components.User.FollowUI

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.mibenia.composetemplate.R
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.model.User.ViewModel.followAction
import com.mibenia.composetemplate.view.ui.components.Button.CustomButton

@Composable
fun FollowBtn(
    model: UserViewModel?,
    modifier: Modifier = Modifier,
) {
    // Background colour for a known follow state
    @Composable
    fun colorForStatus(result: UserViewModel.FollowResult): Color {
        // A followed state keeps the muted surface colour even while loading; only a loading,
        // not-followed state turns transparent.
        return if (result.status) MaterialTheme.colorScheme.surfaceContainerLow
        else if (result.isLoading) Color.Transparent
        else MaterialTheme.colorScheme.primary
    }

    // Null when no model is given, which falls back to the follow label and primary colour below.
    var status by remember { mutableStateOf(model?.followResult() ?: null) }

    val btnText = status?.text ?: stringResource(R.string.follow)

    CustomButton(
        text = btnText,
        10.0,
        textColor = if (status?.status == true) MaterialTheme.colorScheme.onSurface
                    else MaterialTheme.colorScheme.onPrimary,
        containerColor =
            status?.let { colorForStatus(it) } ?: MaterialTheme.colorScheme.primary,
        modifier = modifier.alpha(if(status?.isLoading == true) 0.5f else 1f),
        onClick = {
            val currentUser = UserViewModel.current()
            currentUser?.followAction(model)
        }
    )

    // Listen for changes in the current user's following list
    val currentUser = UserViewModel.current()
    // Keyed on the list size only, so a change that keeps the size the same does not refresh the
    // state.
    LaunchedEffect(currentUser?.followingListViewModel?.list?.size) {
        status = model?.followResult()
    }


}
