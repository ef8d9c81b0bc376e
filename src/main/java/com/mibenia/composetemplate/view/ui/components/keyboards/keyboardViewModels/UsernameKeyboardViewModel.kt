/*
 * Username input that validates non-blank text and is prefilled from the locally stored username.
 * It can also take its text state and change callback from the caller.
 */
package com.mibenia.composetemplate.view.ui.components.keyboards.keyboardViewModels

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AlternateEmail
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.mibenia.composetemplate.R
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.getLocalAuth
import com.mibenia.composetemplate.utility.SafePrint

/**
 * A caller can pass in its own text state and change callback. Both replace the base versions, so
 * edits reach state the caller owns.
 */
open class UsernameKeyboardViewModel(
    text: MutableState<String> = mutableStateOf(""),
    onTextChanged: (String) -> Unit = {}
) : KeyboardViewModel() {

    override var text: MutableState<String> = text
    override var onTextChanged: (String) -> Unit = onTextChanged

    // Runs on the next action and sets the invalid-username error when the trimmed text is empty.
    override var onNext: (() -> Unit)? = {
        SafePrint("Keyboard is valid: ${isValid()}")
        if (!isValid())
            errorMessageResource.value = R.string.error_invalid_username
    }
    // Whitespace-only input such as "   " trims to empty and fails.
    override fun isValid(): Boolean {
        valid.value = text.value.trim().isNotEmpty()
        return valid.value
    }

    // A null stored username becomes "", which leaves the field empty and invalid.
    init {
        User.getLocalAuth { username, _, _ ->
            this.text.value = username ?: ""
        }
    }

    override val keyboardLabel: Int get() = R.string.username_label
    override val imeAction: ImeAction get() = ImeAction.Next
    override val keyboardType: KeyboardType get() = KeyboardType.Text
    override val icon: ImageVector? get() = Icons.Rounded.AlternateEmail

}
