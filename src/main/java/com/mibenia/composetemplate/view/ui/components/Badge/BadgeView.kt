/*
 * Draws one tappable badge tile inside a user-actions modal whose target is a comment. It reads
 * the badge's sender ids from the comment view model to decide the border colour. Tapping asks the
 * comment to send the badge and passes a callback that closes the sheet. The tile shows the badge
 * emoji above its name.
 */
package com.mibenia.composetemplate.view.ui.components.Badge

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.mibenia.composetemplate.model.Badge.BadgeType
import com.mibenia.composetemplate.model.Comment.ViewModel.CommentViewModel
import com.mibenia.composetemplate.model.Comment.ViewModel.getBadgeSenderIds
import com.mibenia.composetemplate.model.Comment.ViewModel.sendBadge
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel

@Composable
fun BadgeView(
    vm: ModalViewModel.UserActionsModalViewModel<CommentViewModel>,
    badgeType: BadgeType,
    modifier: Modifier = Modifier
) {
    // The list may be null; the `== true` check that follows treats null the same as "not sent".
    // This keeps the border grey instead of throwing.
    val helpfulBadgeSenderIds = vm.targetVM.getBadgeSenderIds(badgeType)
    // Highlight the border when the current user has already sent this badge
    val isSender = helpfulBadgeSenderIds?.contains(UserViewModel.current()?.id) == true
    
    // The size is fixed at 120 by 100 dp, so a long badge name has to fit that width. The border
    // colour is the only visible sign of the sender state.
    Column(
            modifier = modifier
                .height(100.dp)
                .width(120.dp)
                .border(
                    1.dp,
                    if (isSender) MaterialTheme.colorScheme.primary else Color.DarkGray,
                    RoundedCornerShape(4.dp)
                )
                .clickable {
                    // The sheet is not closed directly on tap. It closes only when `sendBadge`
                    // invokes this trailing callback.
                    vm.targetVM.sendBadge(badgeType) {
                        vm.hideSheet()
                    }
                },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        // Each `Text` centres itself through `align`. This overrides the column's
        // `Alignment.Start` for both children.
        Text(
            text = badgeType.emoji.toString(),
            modifier = Modifier.align(Alignment.CenterHorizontally)
        )
        // This puts an 8 dp gap between the emoji and the name.
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = badgeType.name.toString(),
            modifier = Modifier.align(Alignment.CenterHorizontally)
        )
    }

}
