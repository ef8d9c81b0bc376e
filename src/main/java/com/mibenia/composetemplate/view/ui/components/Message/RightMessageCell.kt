/*
 * Draws the current user's message as a bubble on the right side, with the content in a
 * primary-colored rounded box and a relative-time caption underneath. When content is null the
 * bubble shows an apostrophe, and when createdAt is null the caption is blank. Apart from the
 * spacer, the alignment and the colors, the layout matches LeftMessageCell.
 */
package com.mibenia.composetemplate.view.ui.components.Message

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.mibenia.composetemplate.model.Message.Message
import com.mibenia.composetemplate.utility.getTimeAgo
import com.mibenia.composetemplate.view.ui.components.Caption

@Composable
fun RightMessageCell(message: Message
) {
    Row(
        modifier = Modifier
            .padding(10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,

    ) {
        // The weighted spacer takes all the leftover row width and pushes the column to the end
        // edge. With Arrangement.Start alone, the bubble would sit on the left.
        Spacer(modifier = Modifier.weight(1f))
        // The column is as wide as its widest child, so End alignment lines up the narrower of the
        // bubble and the caption with the right edge.
        Column (
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End
        ) {
            // The text uses onPrimary so it contrasts with the primary background. The 300dp cap
            // includes the 10dp padding that is applied after the background.
            Text(
                text = message.content ?: "'",
                modifier = Modifier
                    .widthIn(max = 300.dp)
                    .background(
                        color = MaterialTheme.colorScheme.primary,
                        shape = RoundedCornerShape(8.dp)
                    )
                    .padding(10.dp),
                color = MaterialTheme.colorScheme.onPrimary
            )
            Spacer(modifier = Modifier.height(5.dp))
            // The caption is blank when createdAt is null. Otherwise it is recomputed on each
            // recomposition.
            Caption((message.createdAt?.let { it.getTimeAgo(true) } ?: ""))

        }




    }
}
