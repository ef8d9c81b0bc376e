/*
 * Password input that validates on trimmed length and is prefilled from the locally stored
 * password.
 */
package com.mibenia.composetemplate.view.ui.components.keyboards.keyboardViewModels

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.mibenia.composetemplate.R
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.getLocalAuth
import com.mibenia.composetemplate.utility.SafePrint

open class PasswordKeyboardViewModel(text: MutableState<String> = mutableStateOf("")) : KeyboardViewModel() {

    override var text: MutableState<String> = text
    /**
     * Runs on the next action and sets the invalid-password error when the check fails.
     */
    override var onNext: (() -> Unit)? = {
        SafePrint("Keyboard is valid: ${isValid()}")
        if (!isValid())
            errorMessageResource.value = R.string.error_invalid_password
    }

    /**
     * The trimmed text must be at least six characters: "  abcde " trims to five and fails, while
     * "abcdef" passes.
     */
    override fun isValid(): Boolean {
        valid.value = text.value.trim().length > 5
        return text.value.trim().length > 5
    }

    /**
     * This runs after the text property above is assigned, so the stored password (or "" when
     * null) lands in the state passed to the constructor.
     */
    init {
        User.getLocalAuth { _, _, password ->
            this.text.value = password ?: ""
        }
    }

    override val keyboardLabel: Int get() = R.string.password_label
    override val imeAction: ImeAction get() = ImeAction.Done
    override val keyboardType: KeyboardType get() = KeyboardType.Password
    override val icon: ImageVector? get() = Icons.Rounded.Lock

}
