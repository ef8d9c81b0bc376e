/*
 * Base for form view models: it holds the keyboard field view models a form is made of, empty by
 * default and open so subclasses supply their own.
 */
package com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import com.mibenia.composetemplate.view.ui.components.keyboards.keyboardViewModels.KeyboardViewModel

open class FormViewModel : ViewModel() {
    open var fields: SnapshotStateList<KeyboardViewModel> = mutableStateListOf()
}
