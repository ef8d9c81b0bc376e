/*
 * Declares the display and input settings each keyboard supplies, plus a validity check; nullable
 * members let a keyboard omit an icon, label or right action.
 */
package com.mibenia.composetemplate.view.ui.components.keyboards.keyboardViewModels

import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

interface KeyboardInterface {
    val rightActionIcon: ImageVector?
    val newLineOnNext: Boolean
    val showBorderOnUnfocus: Boolean
    val isSingleLine: Boolean
    val keyboardType: KeyboardType
    val imeAction: ImeAction
    val keyboardLabel: Int?
    val icon: ImageVector?

    fun isValid(): Boolean
}
