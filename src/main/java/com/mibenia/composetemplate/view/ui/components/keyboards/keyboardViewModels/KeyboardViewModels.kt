/*
 * Declares a label placeholder string that only this file can use.
 */
package com.mibenia.composetemplate.view.ui.components.keyboards.keyboardViewModels

private const val labelPlaceholder = "Label Placeholder"
