/*
 * Holds a composable lambda that draws the Material close icon with the content description
 * "close", ready to pass wherever a slot takes an icon.
 */
package com.mibenia.composetemplate.view.ui.components.Feeling

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

val FeelingListCloseIcon: @Composable (() -> Unit) = {
    Icon(imageVector = Icons.Default.Close, contentDescription = "close")
}
