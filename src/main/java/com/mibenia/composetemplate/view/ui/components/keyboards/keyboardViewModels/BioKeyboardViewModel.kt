/*
 * Configures a multi-line free-text keyboard for the bio field: it sets the label, icon and input
 * type, accepts any text, and on next only logs the validity result. Callers can pass in their own
 * text state and change callback, so the typed value lives in state the caller owns.
 */
package com.mibenia.composetemplate.view.ui.components.keyboards.keyboardViewModels

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Info
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

import com.mibenia.composetemplate.R
import com.mibenia.composetemplate.utility.SafePrint

class BioKeyboardViewModel(
    text: MutableState<String> = mutableStateOf(""),
    onTextChanged: (String) -> Unit = { }
) : KeyboardViewModel() {
    // Overrides the base text with the injected state, so reads of text here return the caller's
    // value.
    override var text = text

    override var onTextChanged = onTextChanged

    override val keyboardLabel: Int
        get() = R.string.bio_label

    override val imeAction: ImeAction
        get() = ImeAction.Default

    override val keyboardType: KeyboardType
        get() = KeyboardType.Text

    override val icon: ImageVector
        get() = Icons.Rounded.Info

    override val isSingleLine: Boolean
        get() = false

    override fun isValid(): Boolean {
        return true
    }

    override var onNext: (() -> Unit)? = {
        SafePrint("Keyboard is valid: " + isValid())
    }
}
