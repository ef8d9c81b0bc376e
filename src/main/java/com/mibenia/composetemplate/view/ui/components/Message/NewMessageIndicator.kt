/*
 * A right-aligned column with the time since the last message and the read/unread dot below it.
 */
package com.mibenia.composetemplate.view.ui.components.Message

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.mibenia.composetemplate.utility.getTimeAgo
import com.mibenia.composetemplate.view.ui.components.Caption

import java.util.Date

/** How long ago the last message came, over the unread dot. */
@Composable
fun NewMessageIndicator(isMessageRead: Boolean, createdAt: Date) {
    // The horizontal padding keeps the column off the cell's edge.
    Column(modifier = Modifier.padding(horizontal = 8.dp), horizontalAlignment = Alignment.End) {
        Caption(text = createdAt.getTimeAgo(true))
        // The dot is clear when isMessageRead is true and filled with the primary colour
        // otherwise.
        DidReadBox(isMessageRead, Modifier.padding(top = 4.dp))
    }
}
