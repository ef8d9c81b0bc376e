/*
 * Draws an icon string either as text or as a Coil image loaded asynchronously from that string,
 * both sized by one IconSize value.
 */
package com.mibenia.composetemplate.view.ui.Notion.Components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter

// Shows the icon as text (emoji) unless it is a remote image URL.
@Composable
fun RenderEmojiOrFile(
    icon: String,
    size: IconSize = IconSize.SMALL
) {
    val sizeModifier = Modifier.size(size.size.dp)
    // The test is a substring match for "https" anywhere in the string; the same number becomes sp
    // for text and dp for the image, so SMALL gives 24sp or 24dp.
    if (!icon.contains("https")) {
        Text(
            text = icon,
            fontSize = size.size.sp
        )
    } else {
        Image(
            painter = rememberAsyncImagePainter(icon),
            contentDescription = null,
            modifier = sizeModifier
        )
    }

    // Keyed on Unit, so it prints once each time this enters composition, not when icon changes.
    LaunchedEffect(Unit) {
        println("RenderEmojiOrFile: $icon ${icon.length}")
    }
}
