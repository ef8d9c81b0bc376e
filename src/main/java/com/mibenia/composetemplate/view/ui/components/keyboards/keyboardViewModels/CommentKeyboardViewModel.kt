/*
 * Configures a multi-line comment keyboard with a send button that stays open after use. Here
 * validity means non-empty text, and each validity check also updates the continue-button flag, so
 * the flag tracks the text whenever isValid is called.
 */
package com.mibenia.composetemplate.view.ui.components.keyboards.keyboardViewModels

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChatBubble
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

import com.mibenia.composetemplate.R

class CommentKeyboardViewModel : KeyboardViewModel() {
    override val keyboardLabel: Int
        get() = R.string.comment_label

    override val isSingleLine: Boolean = false

    override fun isValid(): Boolean {
        // Empty text sets the flag false and any character sets it true, as a side effect of
        // checking.
        showContinueButton.value = text.value.isNotEmpty()
        return text.value.isNotEmpty()
    }

    override var onNext: (() -> Unit)? = {}
    override val shouldAutoClose: Boolean = false

    override var hideLeadingIconOnEdit: Boolean = true

    override val sendButtonType: SendButtonType = SendButtonType.Send

    override val keyboardType: KeyboardType
        get() = KeyboardType.Text

    override val icon: ImageVector
        get() = Icons.Rounded.ChatBubble

    override val imeAction: ImeAction
        get() = ImeAction.Default
}
