/*
 * Renders a chat-style message input row. A text field's width animates between almost full screen
 * width and a narrower width that makes room for a send column, which slides in whenever there is
 * text. Edits are capped at the limit that TextLimit.getLimit returns for the given type. The text
 * and loading flags are MutableStates that the caller can pass in to read the message and drive
 * the loading display. Tapping send calls onSend and hides the soft keyboard.
 */
package com.mibenia.composetemplate.view.ui.components.keyboards

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import com.mibenia.composetemplate.utility.TextLimit
import com.mibenia.composetemplate.utility.getLimit
import com.mibenia.composetemplate.view.ui.components.LoadingIndicator

/**
 * The default states are remembered locally. A caller that passes its own states can read the
 * typed text and switch isLoading while a send is in progress.
 */
@Composable
fun MessageTextField(
    text: MutableState<String> = remember { mutableStateOf("") },
    isLoading: MutableState<Boolean> = remember { mutableStateOf(false) },
    hasPadding: Boolean = false,
    forceEnabled: Boolean = false,
    textType: TextLimit.type = TextLimit.type.MESSAGE,
    onSend: (Boolean) -> Unit = {}
) {

    // The screen width in dp is read as a Float so the pixel-free width arithmetic below stays in
    // dp units.
    val screenWidthDp = LocalConfiguration.current.screenWidthDp.toFloat()

    var parentWidth = screenWidthDp
    // hasPadding only has an effect when there is text, because the empty case below overwrites
    // rightPadding with 10.
    var rightPadding = if (hasPadding) 20f else 0f

    // Leave room for the send button column once there is text to send
    if (text.value.isEmpty()) {
        rightPadding = 10f
    } else {
        parentWidth -= 80f
    }

    // For a 400dp screen, empty text gives 400 - 10 = 390dp. Non-empty text gives 400 - 80 - 20 =
    // 300dp with hasPadding, or 320dp without it.
    val textFieldWidth = parentWidth - rightPadding

    // The width is animated, so it eases between the wide and narrow targets as the text switches
    // between empty and non-empty.
    val animatedTextFieldWidth by animateDpAsState(targetValue = textFieldWidth.dp)

    val context = LocalContext.current

    val keyboardController = LocalSoftwareKeyboardController.current

    // SpaceBetween pushes the send column to the right edge. Bottom alignment keeps the button and
    // counter level with the field's bottom as it grows.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp)
            .padding(top = 10.dp, bottom = 20.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Bottom,
    ) {
        TextField(
            value = text.value,
            onValueChange = {
                if (it.length <= TextLimit.getLimit(textType)) {
                    // A change is only accepted when the new value fits the limit. A longer edit,
                    // such as an oversized paste, is dropped whole and the previous text stays.
                    text.value = it
                }
            },
            modifier = Modifier
                .width(animatedTextFieldWidth)
                .clip(RoundedCornerShape(20.dp)),
            placeholder = {
                Text(text = "Message")
            },
            trailingIcon = {},
            colors = TextFieldDefaults.colors().copy(
                disabledTextColor = Color.Transparent,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent,
            ),
        )
        // Visibility uses the same empty check as the width logic, so the button appears while the
        // field narrows.
        AnimatedVisibility(
            visible = text.value.isNotEmpty(),
            enter = fadeIn() + slideInHorizontally(),
            exit = fadeOut() + slideOutHorizontally(),
        ) {
            // While loading, the indicator replaces the clickable button, so no second send can
            // start until the caller clears the flag.
            if (isLoading.value) {
                LoadingIndicator(
                    modifier = Modifier.size(50.dp),
                )
            } else {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Box(
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(MaterialTheme.colorScheme.primary)
                            .clickable {
                                // The callback always receives false from this button. The
                                // keyboard is hidden after the callback runs.
                                onSend(false)
                                keyboardController?.hide()
                            },
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Icon(
                            modifier = Modifier.padding(5.dp),
                            imageVector = Icons.Default.Send,
                            contentDescription = "Send",
                            tint = MaterialTheme.colorScheme.onPrimary,

                            )
                    }
                    Spacer(modifier = Modifier.height(5.dp))
                    // The counter shows the current length over the same limit used for input, for
                    // example 12 typed characters followed by a slash and the limit.
                    Text(
                        text = "${text.value.length}/${TextLimit.getLimit(textType)}",
                        color = Color.Gray,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }

        }
    }
}
