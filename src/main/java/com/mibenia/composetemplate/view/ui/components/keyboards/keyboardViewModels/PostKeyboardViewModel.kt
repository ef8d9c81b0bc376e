/*
 * Multi-line post input whose validation toggles the continue button instead of the valid flag.
 */
package com.mibenia.composetemplate.view.ui.components.keyboards.keyboardViewModels

import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.mibenia.composetemplate.R

class PostKeyboardViewModel : KeyboardViewModel() {
    override val isSingleLine: Boolean get() = false
    /**
     * Non-empty text shows the continue button. The valid flag is left unchanged, so the base
     * onTextChanged never clears an error here.
     */
    override fun isValid(): Boolean {
        showContinueButton.value = text.value.isNotEmpty()
        return text.value.isNotEmpty()
    }

    override val icon: ImageVector? get() = null
    override val imeAction: ImeAction get() = ImeAction.Default
    override val keyboardLabel: Int get() = R.string.post_label
    /**
     * The next action inserts a new line, and the empty onNext below adds nothing else.
     */
    override val newLineOnNext: Boolean get() = true
    override val keyboardType: KeyboardType get() = KeyboardType.Text
    override val showBorderOnUnfocus: Boolean get() = true
    override val sendButtonType: SendButtonType get() = SendButtonType.Continue
    override var onNext: (() -> Unit)? = {}
}
