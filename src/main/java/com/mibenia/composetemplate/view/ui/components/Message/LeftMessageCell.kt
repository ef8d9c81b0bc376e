/*
 * Draws a message as a bubble on the left side: the content sits in a rounded box in the
 * surfaceContainerLow color, with a relative-time caption under it. When content is null the
 * bubble shows a single apostrophe, and when createdAt is null the caption is empty.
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
fun LeftMessageCell(message: Message
) {
    // The row adds no spacer, so the column stays at the start edge and takes only the width its
    // children need.
    Row(
        modifier = Modifier
            .padding(10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,

    ) {
        Column (
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The modifiers run in order: the 300dp cap includes the 10dp inner padding, and the
            // background is drawn before that padding, so the text sits inset inside the colored
            // shape.
            Text(
                text = message.content ?: "'",
                modifier = Modifier
                    .widthIn(max = 300.dp)
                    .background(
                        color = MaterialTheme.colorScheme.surfaceContainerLow,
                        shape = RoundedCornerShape(8.dp)
                    )
                    .padding(10.dp)
            )
            Spacer(modifier = Modifier.height(5.dp))
            // getTimeAgo runs only on a non-null createdAt, and its result is not cached, so the
            // label updates only when this composable recomposes.
            Caption((message.createdAt?.let { it.getTimeAgo(true) } ?: ""))

        }




    }
}
