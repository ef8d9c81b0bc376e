package com.mibenia.composetemplate.view.ui.components.User.ProfileActionButtons

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.mibenia.composetemplate.view.ui.components.Caption

/**
 * Used by ProfileActionButtons
 */
internal val lambda1: @Composable ColumnScope.() -> Unit = {
    Caption(
        text = "This user only allows direct messages from members they are following. You can follow them, and if they follow you back, you can message them.",
        modifier = Modifier.padding(5.dp),
        maxLines = 5
    )
}
