/*
 * Renders the body of the user-actions bottom sheet in a centred, full-width column. The content
 * depends on whether modalViewModel.userActionVM is set. When it is null, UserActionSelection
 * builds one cell per action that fits the target's type, wraps each in a fresh
 * UserActionViewModel and draws it with BottomSheetCell. When it is set, ConfirmationStep is shown
 * instead.
 */
package com.mibenia.composetemplate.view.ui.components.User.UserActions

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.mibenia.composetemplate.model.Comment.ViewModel.CommentViewModel
import com.mibenia.composetemplate.model.Post.ViewModel.PostViewModel
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel
import com.mibenia.composetemplate.view.ui.components.User.UserActions.ConfirmationContent.ConfirmationStep
import com.mibenia.composetemplate.view.ui.components.User.UserActions.UserActionViewModel.CellType

@Composable
fun <T> UserActionSheetContent(modalViewModel: ModalViewModel.UserActionsModalViewModel<T>) {
    Column(modifier = Modifier
        .fillMaxWidth()
        .padding(
            bottom = 30.dp
        ), horizontalAlignment = Alignment.CenterHorizontally) {
        // A non-null userActionVM means an action has already been picked, so the confirmation
        // step replaces the list of choices.
        when (modalViewModel.userActionVM) {
            null -> UserActionSelection(modalViewModel)
            else -> ConfirmationStep(modalViewModel)
        }
    }
}

@Composable
fun <T> UserActionSelection(modalViewModel: ModalViewModel.UserActionsModalViewModel<T>){
    val context = LocalContext.current

    // The runtime type of targetVM picks the actions. Any other type gives an empty list, so the
    // column stays blank.
    val cells = when(modalViewModel.targetVM){
        is UserViewModel -> listOf(CellType.Flag,CellType.Block)
        is PostViewModel -> listOf(CellType.EditPost,CellType.DeletePost)
        is CommentViewModel -> listOf(CellType.EditComment,CellType.DeleteComment)
        else -> emptyList()
    }

    cells.forEachIndexed { index, type ->
        BottomSheetCell(model = UserActionViewModel(type,modalViewModel,context))
        // Dividers go only between cells. With two cells, index 0 gets one and index 1, the last,
        // does not.
        if(index != cells.lastIndex){
            Divider(Modifier.height(1.dp))
        }
    }
}
