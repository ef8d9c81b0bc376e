/*
 * Shows a rounded, clickable chip with a badge type's emoji and how many times that badge was
 * given, read from the comment view model. Nothing is drawn when the count is zero. Tapping the
 * chip goes to the badge sender screen for the badge's slug. The border is highlighted when the
 * current user's id is among that badge's senders.
 */
package com.mibenia.composetemplate.view.ui.components.Badge

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.mibenia.composetemplate.model.Badge.BadgeType
import com.mibenia.composetemplate.model.Comment.ViewModel.CommentViewModel
import com.mibenia.composetemplate.model.Comment.ViewModel.getBadgeCount
import com.mibenia.composetemplate.model.Comment.ViewModel.getBadgeSenderIds
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.view.ui.navigation.NavigateToBadgeSender
import com.mibenia.composetemplate.view.ui.navigation.NavigationActions

@Composable
fun BadgeCountView(
    navController: NavController,
    commentVM: CommentViewModel,
    badgeType: BadgeType
) {
    // A zero count skips the whole Surface, so no empty chip takes up space in the row.
    if (commentVM.getBadgeCount(badgeType) != 0) {
        // Padding comes before clickable, so the 5dp end gap is outside the tap area. The border
        // uses the primary colour only when the sender id list exists and contains the current
        // user's id. The == true check sends a null list to the faint grey border.
        Surface(
            modifier = Modifier.padding(end = 5.dp).clickable(onClick = {
                NavigationActions.NavigateToBadgeSender(
                    commentVM,
                    badgeType.slug,
                    navController
                )
            }), shape = RoundedCornerShape(16.dp),
            border = BorderStroke(
                2.dp,
                if (commentVM.getBadgeSenderIds(badgeType)?.contains(UserViewModel.current()?.id) == true) {
                    MaterialTheme.colorScheme.primary //User Selected this Badge
                } else {
                    Color.LightGray.copy(alpha = 0.1f) //User did not Select this Badge
                }
            )
        ) {
            Row(
                modifier = Modifier.padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = badgeType.emoji)
                Spacer(modifier = Modifier.width(4.dp))
                // The count is read again here; it is the same non-zero value checked above when
                // the chip is shown.
                Text(text = commentVM.getBadgeCount(badgeType).toString())
            }
        }
    }
}
