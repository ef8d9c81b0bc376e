/*
 * Configures a single-line numeric keyboard for a daily spending amount, with a Done action, a
 * money icon and an emoji. As in the bio keyboard, the caller may pass in the text state and
 * change callback. Any input counts as valid, so next only logs the result.
 */
package com.mibenia.composetemplate.view.ui.components.keyboards.keyboardViewModels

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Money
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

import com.mibenia.composetemplate.R
import com.mibenia.composetemplate.utility.SafePrint

class DailySpendingKeyboardViewModel(
    text: MutableState<String> = mutableStateOf(""),
    onTextChanged: (String) -> Unit = { }
) : KeyboardViewModel() {
    override var text = text

    override var onTextChanged = onTextChanged

    override val keyboardLabel: Int
        get() = R.string.daily_spending_label

    override val imeAction: ImeAction
        get() = ImeAction.Done

    override val keyboardType: KeyboardType
        get() = KeyboardType.Number

    override val icon: ImageVector
        get() = Icons.Default.Money

    override val emoji: String
        get() = "\uD83D\uDCB8"

    override val isSingleLine: Boolean
        get() = true

    // Returns true for every input, including empty text, because no numeric check is made here.
    override fun isValid(): Boolean {
        return true
    }

    override var onNext: (() -> Unit)? = {
        SafePrint("Keyboard is valid: " + isValid());
    }
}
