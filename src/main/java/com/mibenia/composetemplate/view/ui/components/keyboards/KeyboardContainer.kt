/*
 * Wraps content in a full-size box that hides the software keyboard and clears focus when the user
 * scrolls or taps inside it. A nested scroll connection does this before each scroll. A tap
 * detector does the same and then calls the optional onHideKeyboard callback, which scrolling
 * never calls.
 */
package com.mibenia.composetemplate.view.ui.components.keyboards

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController

@Composable
fun KeyboardContainer(
    onHideKeyboard: (() -> Unit)? = null,
    content: @Composable () -> Unit
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    // Hides the keyboard and clears focus as soon as the content is scrolled
    val connection = remember(keyboardController, focusManager) {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                keyboardController?.hide()
                focusManager.clearFocus()
                // Returning zero consumes none of the scroll, so the child still scrolls the full
                // amount.
                return Offset.Zero
            }

            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                return Offset.Zero
            }
        }
    }

    // The controller, focus manager and callback are the remember keys, so a new lambda is built
    // only when one of them changes.
    val onTap: (suspend PointerInputScope.() -> Unit) = remember(keyboardController, focusManager, onHideKeyboard) {
        {
            detectTapGestures(onTap = {
                keyboardController?.hide()
                focusManager.clearFocus()
                onHideKeyboard?.invoke()
            })
        }
    }

    Box(
        Modifier
            .fillMaxSize()
            .nestedScroll(connection)
            .pointerInput(onTap, onTap)
    ) {
        content()
    }
}
