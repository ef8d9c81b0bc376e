/*
 * Renders a small circular floating button whose click asks the howAreYouFeeling modal type to
 * show its sheet, then emits HowAreYouFeelingModal with the caller's NavController. Because both
 * come from one composable, the modal is present wherever the button is used.
 */
package com.mibenia.composetemplate.view.ui.components.Journey

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddReaction
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.mibenia.composetemplate.view.ui.components.Feeling.HowAreYouFeelingModal
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel

@Composable
fun JourneyButton(
    modifier: Modifier = Modifier,
    navController: NavController,
) {
    // The caller's modifier comes first, then 8dp padding, then a fixed 56dp size.
    Box(
        modifier
            .padding(8.dp)
            .size(56.dp),
        contentAlignment = Alignment.TopStart
    ) {
        FloatingActionButton(
            onClick = {
                ModalViewModel.ModalType.howAreYouFeeling.showSheet()
            },
            shape = CircleShape,
            containerColor = MaterialTheme.colorScheme.background.copy(alpha = 0.95f)
        ) {
            Icon(Icons.Outlined.AddReaction, "Menu")
        }
    }

    // This is a sibling of the Box, not its child, so the 56dp size and the alignment do not apply
    // to it.
    HowAreYouFeelingModal(
        navController = navController,
    )
}
