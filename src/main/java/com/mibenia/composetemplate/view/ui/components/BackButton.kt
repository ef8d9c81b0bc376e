/*
 * A reusable back-arrow icon button, whose click is handled entirely by the caller.
 */
package com.mibenia.composetemplate.view.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun BackButton(modifier: Modifier = Modifier, onBackButtonClicked: () -> Unit) {
    IconButton(onClick = onBackButtonClicked, modifier = modifier) {
        // The icon is auto-mirrored, so the arrow flips in right-to-left layouts.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}
