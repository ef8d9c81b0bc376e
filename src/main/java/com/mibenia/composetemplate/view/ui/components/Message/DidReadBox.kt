package com.mibenia.composetemplate.view.ui.components.Message

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** A dot that is filled with the primary colour while something is unread, and clear once read. */
@Composable
fun DidReadBox(isRead: Boolean, modifier: Modifier = Modifier) {
    Box(
        modifier
            .size(10.dp)
            .background(if (isRead) Color.Transparent else MaterialTheme.colorScheme.primary, CircleShape)
    )
}
