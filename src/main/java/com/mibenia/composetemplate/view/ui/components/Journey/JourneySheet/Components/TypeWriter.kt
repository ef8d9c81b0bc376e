/*
 * Shows a string as if typed, revealing one more character every 50 ms, with a centred sample
 * caller. TypewriterText stacks two columns in a Box: a hidden one holding the full text and
 * extra, and a visible one holding the growing text, extra and caller content. A helper splits
 * strings into per-code-point pieces.
 */
package com.mibenia.composetemplate.view.ui.components.Journey.JourneySheet.Components

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlin.streams.toList

import kotlinx.coroutines.delay

@Composable
fun TypewriterTextSample() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        TypewriterText(
            targetText = "Hello, World! Welcome to sober sidekick"
        )
    }
}

@Composable
fun TypewriterText(
    targetText: String,
    content: @Composable BoxScope.() -> Unit = {},
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight = FontWeight.Normal,
    modifier: Modifier = Modifier,
    extra: (@Composable () -> Unit)? = null
) {
    // Remembered so the revealed prefix survives recomposition; starts empty, so nothing shows
    // until the effect's first step.
    val displayedText = remember { mutableStateOf("") }

    // Reveal the target text one character at a time
    LaunchedEffect(targetText) {
        // Keyed on targetText, so a new target cancels this loop and restarts from the first
        // character; for "Hi" it shows "H", then "Hi" 50 ms later, about length × 50 ms in all.
        var charIndex = 0
        targetText.forEach { _ ->
            charIndex++
            displayedText.value = targetText.take(charIndex)
            delay(50L)
        }
    }

    Box(contentAlignment = Alignment.TopStart) {
        // Hidden with alpha(0f) but still measured, this full-text copy fixes the Box at its final
        // size, so the layout does not grow as characters appear.
        Column(
            modifier = Modifier.padding(vertical = 8.dp).alpha(0f), // Ensure this text is invisible
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Card {
                Text(
                    text = targetText,
                    fontSize = fontSize,
                    lineHeight = 25.sp
                )
            }
            extra?.invoke()
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Card(modifier = Modifier.padding(vertical = 8.dp)) {
                Text(
                    text = displayedText.value,
                    modifier = modifier.animateContentSize(),
                    fontSize = fontSize,
                    lineHeight = 25.sp
                )
            }
            extra?.invoke()
            // Passing the Box's scope lets content position itself with BoxScope modifiers such as
            // align.
            content(this@Box)
        }
    }
}

fun String.splitToCodePoints(): List<String> {
    // Splits by Unicode code point, so a surrogate pair stays whole: "a😀" gives ["a", "😀"].
    return this.codePoints().toList().map { String(Character.toChars(it)) }
}
