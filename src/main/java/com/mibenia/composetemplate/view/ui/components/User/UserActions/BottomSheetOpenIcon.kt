/*
 * Shows a tappable icon that opens a modal bottom sheet of user actions, driven by a
 * UserActionsModalViewModel. A tap first cancels any pending action on the view model and then
 * asks it to show the sheet. ReusableBottomSheet takes the same view model and a remembered sheet
 * state and hosts the sheet's body. The sendBadge flag chooses whether that body is a badge picker
 * or the standard action list.
 */
package com.mibenia.composetemplate.view.ui.components.User.UserActions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import com.mibenia.composetemplate.model.Comment.ViewModel.CommentViewModel
import com.mibenia.composetemplate.view.ui.components.Badge.BadgeSelection
import com.mibenia.composetemplate.view.ui.components.Modal.ReusableBottomSheet
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel

@Composable
fun <T> BottomSheetOpenIcon(
    modalVM: ModalViewModel.UserActionsModalViewModel<T>,
    vector: ImageVector = Icons.Default.MoreHoriz,
    color: Color = Color.Gray,
    modifier: Modifier = Modifier,
    sendBadge : Boolean = false
) {

    // With skipPartiallyExpanded set to false, the sheet can rest half-open before it expands
    // fully. Remembering the state keeps its position across recompositions.
    val state = rememberModalBottomSheetState(skipPartiallyExpanded = false)

    // Clipping to CircleShape before clickable keeps the tap ripple inside a circle around the
    // icon.
    Icon(
        imageVector = vector,
        contentDescription = "Open User Action Bottom Sheet",
        modifier = modifier
            .clip(CircleShape)
            .clickable {
                // Cancel any previous action
                modalVM.cancelAction()
                // This runs after cancelAction, so the sheet opens with no leftover action from an
                // earlier opening.
                modalVM.showSheet()
            }
            .clip(CircleShape)
            .padding(8.dp),
        tint = color,
    )

    ReusableBottomSheet(
        modalViewModel = modalVM,
        sheetState = state,
        showDragHandle = false
    ) {
        // The cast to CommentViewModel is unchecked because of type erasure, so a caller that sets
        // sendBadge must pass a view model typed for comments.
        if(sendBadge){
            BadgeSelection(vm = modalVM as ModalViewModel.UserActionsModalViewModel<CommentViewModel>)
        }else{
            UserActionSheetContent(modalViewModel = modalVM)
        }

    }

}
