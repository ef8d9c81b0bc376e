/*
 * Configures an email keyboard that is prefilled from stored local auth. It checks the trimmed
 * text against an address pattern and records the result in the shared valid state. On next, a
 * failed check sets the invalid-email error resource for display, and the class is open so other
 * keyboards can extend it.
 */
package com.mibenia.composetemplate.view.ui.components.keyboards.keyboardViewModels

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Email
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.KeyboardType

import com.mibenia.composetemplate.R
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.getLocalAuth
import com.mibenia.composetemplate.utility.SafePrint

open class EmailKeyboardViewModel(
    text: MutableState<String> = mutableStateOf("")
) : KeyboardViewModel() {
    override var text = text

    override fun isValid(): Boolean {
        valid.value =  Regex("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.+[a-zA-Z0-9-]+)+").matches(text.value.trim())
        return valid.value
    }

    override val keyboardLabel: Int
        get() = R.string.email_label

    override val keyboardType: KeyboardType
        get() = KeyboardType.Email

    override val icon: ImageVector
        get() = Icons.Rounded.Email

    override var onNext: (() -> Unit)? = {
        SafePrint("Email is valid: " + isValid());
        if (!isValid()) {
            errorMessageResource.value = R.string.error_invalid_email;
        }
    }

    /**
     * When the stored email arrives, it overwrites the text, and a null email clears it to empty.
     */
    init {
        User.getLocalAuth { _, email, _ ->
            this.text.value = email ?: ""
        }
    }
}
