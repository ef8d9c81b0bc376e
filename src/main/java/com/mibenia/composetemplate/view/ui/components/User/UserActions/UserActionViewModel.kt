/*
 * Holds the Compose-observable state for a single action cell of a given CellType, tied to the
 * sheet's modal view model and an Android context. Properties delegated to mutableStateOf trigger
 * recomposition in any composable that reads them when they change. Construction ends by calling
 * setField.
 */
package com.mibenia.composetemplate.view.ui.components.User.UserActions

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.lifecycle.ViewModel

import com.mibenia.composetemplate.utility.TextLimit
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel

class UserActionViewModel<T>(val type: CellType, val modalViewModel: ModalViewModel.UserActionsModalViewModel<T>, val context: Context): ViewModel() {

    var icon : ImageVector? by mutableStateOf(null)
    var text : String? by mutableStateOf(null)
    var confirmationText: String? by mutableStateOf(null)
    var onClick : () -> Unit by mutableStateOf({})
    var showLoadingIndicator: Boolean by mutableStateOf(false)
    var confirmationAction : () -> Unit by mutableStateOf({})
    var confirmationUIType: ConfirmationUIType? by mutableStateOf(null)
    /**
     * Kept as a MutableState object rather than a delegate, so callers read and write .value and
     * can pass the state holder itself.
     */
    var textField : MutableState<String> = mutableStateOf("")
    var sent: Boolean by mutableStateOf(false)
    var successMessage: String? by mutableStateOf(null)
    var textLimit: TextLimit.type? by mutableStateOf(null)

    /**
     * This block sits after every property declaration. Kotlin runs initializers in source order,
     * so all state exists before setField runs.
     */
    init {
        setField()
    }

    /**
     * UserActionSelection shows Flag and Block for users, EditPost and DeletePost for posts, and
     * EditComment and DeleteComment for comments.
     */
    enum class CellType{
        EditPost,
        DeletePost,
        EditComment,
        DeleteComment,
        Flag,
        Block
    }

    enum class ConfirmationUIType{
        Buttons,
        TextField
    }
}
