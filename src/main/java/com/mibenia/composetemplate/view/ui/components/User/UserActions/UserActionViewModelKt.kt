/*
 * Configures and runs the actions offered in the user-action modal for a post, comment or user.
 * setField reads the modal's target view model and the cell type, then fills in the cell's icon,
 * label, confirmation text and confirmation UI. It also sets an onClick that registers the cell as
 * the modal's active action, and a confirmationAction that points at one of the extension
 * functions below. On confirm, that function turns on showLoadingIndicator and calls the matching
 * model method with a completion callback. On success it updates the target's local state and then
 * either sets sent or closes the modal through modalViewModel.
 */
package com.mibenia.composetemplate.view.ui.components.User.UserActions

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonOff
import androidx.lifecycle.viewModelScope
import com.mibenia.composetemplate.R
import com.mibenia.composetemplate.model.Comment.ViewModel.CommentViewModel
import com.mibenia.composetemplate.model.Comment.ViewModel.deleteComment as deleteCommentVM
import com.mibenia.composetemplate.model.Comment.ViewModel.editComment as editCommentVM
import com.mibenia.composetemplate.model.Post.ViewModel.PostViewModel
import com.mibenia.composetemplate.model.Post.ViewModel.deletePost as deletePostVM
import com.mibenia.composetemplate.model.Post.ViewModel.editPost as editPostVM
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.blockAction as blockActionVM
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.model.User.ViewModel.flagUser as flagUserVM
import com.mibenia.composetemplate.utility.TextLimit
import com.mibenia.composetemplate.view.ui.navigation.popBackOnMainThread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs before a cell is shown, and again whenever the target's state changes, as blockAction does
 * after toggling. It first clears sent, the text field and the loading flag so a reused cell
 * starts fresh. Only a branch matching both the target's runtime type and the cell type assigns
 * the other fields, so a pairing like EditPost on a CommentViewModel leaves icon, text and actions
 * as they were.
 */
fun <T> UserActionViewModel<T>.setField() {
    this.sent = false
    this.textField.value = ""
    this.showLoadingIndicator = false

    when (modalViewModel.targetVM) {
        is PostViewModel -> {
            if (type == UserActionViewModel.CellType.EditPost) {
                this.icon = Icons.Default.Edit
                this.text = context.getString(R.string.edit_post)
                // Clicking an edit cell makes it the modal's active action and pre-fills the text
                // field with the current content, or with an empty string if the target is not a
                // post. The user then edits the existing text rather than starting blank.
                this.onClick = {
                    modalViewModel.userActionVM = this
                    this.textField.value =
                        (modalViewModel.targetVM as? PostViewModel)?.content ?: ""
                }
                // The generic cast is unchecked at runtime; being inside the is PostViewModel
                // branch is what lets editPost's own targetVM cast succeed.
                this.confirmationAction = { (this as UserActionViewModel<PostViewModel>).editPost() }
                this.confirmationUIType = UserActionViewModel.ConfirmationUIType.TextField
                this.confirmationText = context.getString(R.string.editing_post)
                this.successMessage = context.getString(R.string.edit_post_success)
                this.textLimit = TextLimit.type.POST
            }

            if (type == UserActionViewModel.CellType.DeletePost) {
                this.icon = Icons.Default.Delete
                this.text = context.getString(R.string.delete_post)
                this.confirmationText = context.getString(R.string.confirmation_delete_post)
                this.confirmationAction =
                    { (this as UserActionViewModel<PostViewModel>).deletePost() }
                // Delete cells only register themselves; with Buttons as the confirmation UI, no
                // text is pre-filled or read.
                this.onClick = {
                    modalViewModel.userActionVM = this
                }
                this.confirmationUIType = UserActionViewModel.ConfirmationUIType.Buttons
            }
        }

        is CommentViewModel -> {
            if (type == UserActionViewModel.CellType.EditComment) {
                this.icon = Icons.Default.Edit
                this.text = context.getString(R.string.edit_comment)
                this.onClick = {
                    modalViewModel.userActionVM = this
                    this.textField.value =
                        (modalViewModel.targetVM as? CommentViewModel)?.content ?: ""
                }
                this.confirmationAction =
                    { (this as UserActionViewModel<CommentViewModel>).editComment() }
                this.confirmationText = context.getString(R.string.editing_comment)
                this.confirmationUIType = UserActionViewModel.ConfirmationUIType.TextField
                this.successMessage = context.getString(R.string.edit_comment_success)
                this.textLimit = TextLimit.type.COMMENT
            }

            if (type == UserActionViewModel.CellType.DeleteComment) {
                this.icon = Icons.Default.Delete
                this.text = context.getString(R.string.delete_comment)
                this.confirmationText = context.getString(R.string.confirmation_delete_comment)
                this.confirmationAction =
                    { (this as UserActionViewModel<CommentViewModel>).deleteComment() }
                this.onClick = {
                    modalViewModel.userActionVM = this
                }
                this.confirmationUIType = UserActionViewModel.ConfirmationUIType.Buttons
            }
        }

        is UserViewModel -> {
            if (this.type == UserActionViewModel.CellType.Flag) {
                this.icon = Icons.Default.Flag
                this.text = context.getString(R.string.flag_user)
                this.confirmationText = context.getString(R.string.confirmation_flag_user)
                this.confirmationAction = { (this as UserActionViewModel<UserViewModel>).flagUser() }
                this.onClick = {
                    modalViewModel.userActionVM = this
                }
                // Flagging asks for free text through a TextField confirmation, capped by the
                // comment limit. flagUser sends that text along with the target.
                this.confirmationUIType = UserActionViewModel.ConfirmationUIType.TextField
                this.successMessage = context.getString(R.string.flag_sent)
                this.textLimit = TextLimit.type.COMMENT
            }

            if (this.type == UserActionViewModel.CellType.Block) {
                // Icon and texts toggle depending on whether the target user is already blocked
                this.icon = if (UserViewModel.current()?.blockedIds?.contains((modalViewModel.targetVM as UserViewModel).id) == true) {
                    Icons.Default.Person
                } else {
                    Icons.Default.PersonOff
                }
                this.text =
                    if (UserViewModel.current()?.blockedIds?.contains((modalViewModel.targetVM as UserViewModel).id) == true) {
                        context.getString(R.string.unblock_user)
                    } else {
                        context.getString(R.string.block_user)
                    }
                this.confirmationText =
                    if (UserViewModel.current()?.blockedIds?.contains((modalViewModel.targetVM as UserViewModel).id) == true) {
                        context.getString(
                            R.string.confirmation_unblock_user,
                            (modalViewModel.targetVM as UserViewModel).username
                        )
                    } else {
                        context.getString(
                            R.string.confirmation_block_user,
                            (modalViewModel.targetVM as UserViewModel).username
                        )
                    }
                this.confirmationAction =
                    { (this as UserActionViewModel<UserViewModel>).blockAction() }
                this.onClick = {
                    modalViewModel.userActionVM = this
                }
                this.confirmationUIType = UserActionViewModel.ConfirmationUIType.Buttons
            }
        }
    }
}

fun UserActionViewModel<PostViewModel>.deletePost() {
    // The indicator stays on until the callback runs. On error it is only hidden and cancelAction
    // is not called, so the modal stays open.
    this.showLoadingIndicator = true

    (modalViewModel.targetVM as PostViewModel).deletePostVM { error ->
        if (error != null) {
            this.showLoadingIndicator = false
            return@deletePostVM
        }
        // Marking the post deleted and hiding the indicator are posted to the main thread.
        // cancelAction and the back-stack pop on navController then run straight from the
        // callback.
        viewModelScope.launch(Dispatchers.Main) {
            (modalViewModel.targetVM as PostViewModel).isDeleted = true
            this@deletePost.showLoadingIndicator = false
        }
        modalViewModel.cancelAction()
        popBackOnMainThread(modalViewModel.navController)
    }
}

fun UserActionViewModel<CommentViewModel>.deleteComment() {
    this.showLoadingIndicator = true

    (modalViewModel.targetVM as CommentViewModel).deleteCommentVM { error ->
        if (error != null) {
            this.showLoadingIndicator = false
            return@deleteCommentVM
        }
        viewModelScope.launch(Dispatchers.Main) {
            (this@deleteComment.modalViewModel.targetVM as CommentViewModel).isDeleted = true
            this@deleteComment.showLoadingIndicator = false
        }

        // Unlike deletePost, this only closes the modal; there is no back navigation.
        modalViewModel.cancelAction()
    }
}

fun UserActionViewModel<UserViewModel>.blockAction() {
    this.showLoadingIndicator = true

    UserViewModel.current()?.blockActionVM(modalViewModel.targetVM as UserViewModel) {
        // Rerunning setField refreshes icon, label and confirmation text from current().blockedIds
        // after the toggle. It also clears sent and the text field before the modal is closed.
        setField()
        this.showLoadingIndicator = false
        modalViewModel.cancelAction()
    }
}

fun UserActionViewModel<UserViewModel>.flagUser() {
    this.showLoadingIndicator = true

    // Unlike block and delete, the modal is not closed here. On error the typed text is kept in
    // textField, since nothing clears it.
    UserViewModel.current()?.flagUserVM(
        modalViewModel.targetVM as UserViewModel,
        this.textField.value
    ) { error ->
        // sent becomes true only on success, so the success message depends on it.
        this.showLoadingIndicator = false
        this.sent = error == null
    }
}

fun UserActionViewModel<CommentViewModel>.editComment() {
    this.showLoadingIndicator = true

    (modalViewModel.targetVM as CommentViewModel).editCommentVM(
        textField.value
    ) { error ->
        if (error != null) {
            this.showLoadingIndicator = false
            return@editCommentVM
        }
        (this.modalViewModel.targetVM as CommentViewModel).content = textField.value
        this.showLoadingIndicator = false
        this.sent = true
    }
}

fun UserActionViewModel<PostViewModel>.editPost() {
    this.showLoadingIndicator = true

    (modalViewModel.targetVM as PostViewModel).editPostVM(textField.value) { error ->
        if (error != null) {
            this.showLoadingIndicator = false
            return@editPostVM
        }

        (this.modalViewModel.targetVM as PostViewModel).content = textField.value
        this.showLoadingIndicator = false
        this.sent = true
    }
}
