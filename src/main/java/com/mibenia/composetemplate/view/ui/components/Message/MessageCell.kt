/*
 * Picks the bubble side for one message: when sentByMe, called with the message's own creator,
 * returns true it shows RightMessageCell, and otherwise LeftMessageCell.
 */
package com.mibenia.composetemplate.view.ui.components.Message

import androidx.compose.runtime.Composable

import com.mibenia.composetemplate.model.Message.Message

@Composable
fun MessageCell(message: Message) {
    if(message.sentByMe(message.creator)){
        RightMessageCell(message)
    }
    else{
        LeftMessageCell(message)
    }
}
