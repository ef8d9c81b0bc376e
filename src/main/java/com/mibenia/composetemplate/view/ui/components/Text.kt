/*
 * Defines text presets that start from a Material 3 typography style in the current MaterialTheme
 * and override its size, weight or colour with copy. Callers pass text and a Modifier, and most
 * presets hand the modifier straight to Text. CaptionWhite is built on Caption, and Bold picks its
 * colour through colorForLightMode. All theme values are read at composition time, so they follow
 * the active colour scheme.
 */
package com.mibenia.composetemplate.view.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun LargeTitle(
    text: String = "Hello World",
    fontSize: Float = 28f,
    modifier: Modifier = Modifier,
) {
    // Glyph size is fixed at 24.sp, and the fontSize argument only sets lineHeight, so the default
    // 28f gives 24.sp text on 28.sp lines.
    Text(
        text = text,
        modifier = modifier,
        style = MaterialTheme.typography.headlineLarge
            .copy(
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = fontSize.sp
            ),
    )
}

@Composable
fun TitleText(
    text: String = "Hello World",
    modifier: Modifier = Modifier,
) {
    Text(
        text = text,
        modifier = modifier,
        style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
    )
}

@Composable
fun MediumTitle(
    text: String = "Hello World",
    modifier: Modifier = Modifier,
) {
    // Starts from bodyMedium but forces 18.sp bold, so only bodyMedium's other attributes, such as
    // font family, carry over.
    Text(
        text = text,
        modifier = modifier,
        style = MaterialTheme.typography.bodyMedium
            .copy(
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            ),
    )
}

@Composable
fun EmojiLarge(
    text: String = "Hello World",
    modifier: Modifier = Modifier,
) {
    // Uses a fixed 30.sp bold size with no size parameter, and headlineLarge supplies the rest of
    // the style.
    Text(
        text = text,
        modifier = modifier,
        style = MaterialTheme.typography.headlineLarge
            .copy(
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold
            ),
    )
}

@Composable
fun Caption(
    text: String = "Hello World",
    modifier: Modifier = Modifier,
    fontSize: Float = 12f,
    color: Color = Color.Gray,
    maxLines: Int = 2,
    weight: FontWeight = FontWeight.Normal
) {
    // fontSize and weight replace bodySmall's values, while colour and maxLines go to Text
    // directly. Because no overflow is set, text past two lines is clipped by default.
    val style = MaterialTheme.typography.bodySmall
        .copy(
            fontSize = fontSize.sp,
            fontWeight = weight
        )
    Text(
        text = text,
        modifier = modifier,
        color = color,
        maxLines = maxLines,
        style = style
    )
}

@Composable
fun CaptionSmall(
    text: String = "Hello World",
    modifier: Modifier = Modifier,
    fontSize: Float = 8f,
    color: Color = Color.Gray,
    maxLines: Int = 2,
    weight: FontWeight = FontWeight.Normal
) {
    // Same as Caption except for the smaller 8f default size.
    val style = MaterialTheme.typography.bodySmall
        .copy(
            fontSize = fontSize.sp,
            fontWeight = weight
        )
    Text(
        text = text,
        modifier = modifier,
        color = color,
        maxLines = maxLines,
        style = style
    )
}

@Composable
fun CaptionWhite(
    text: String = "Hello World",
    modifier: Modifier = Modifier,
    fontSize: Float = 12f
) {
    // Delegates to Caption, so maxLines stays 2 and weight stays Normal, and only the colour is
    // forced to white.
    Caption(
        text = text,
        modifier = modifier,
        fontSize = fontSize,
        color = Color.White
    )
}

@Composable
fun ClickableText(
    text: String = "Hello World",
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {}
) {
    // Padding and click handling sit on the wrapping Column, not on the caller's modifier. The tap
    // area therefore extends 4.dp around the text, and the passed modifier shapes only the inner
    // Text.
    Column(
        modifier = Modifier
            .padding(4.dp)
            .clickable { onClick() }
    ) {
        // The colour is set inside the style from the theme's primary colour, so it changes with
        // the colour scheme.
        val style = MaterialTheme.typography.bodyMedium
            .copy(
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold
            )
        Text(
            text = text,
            modifier = modifier,
            style = style
        )
    }
}

/**
 * Returns plain black whenever black is true, whatever the theme. Otherwise it returns the
 * scheme's onSurface colour.
 */
@Composable
fun colorForLightMode(black: Boolean) =
    if (black)
        Color.Black
    else MaterialTheme.colorScheme.onSurface

@Composable
fun Bold(
    text: String = "Hello World",
    modifier: Modifier = Modifier,
    primary: Boolean = false,
    fontSize: Float = 14f,
    black: Boolean = false
) {
    val style = MaterialTheme.typography.bodySmall
    // primary takes precedence over black: with primary=true and black=true, the text uses the
    // theme primary.
    val color =
        if (primary)
            MaterialTheme.colorScheme.primary
        else colorForLightMode(black)

    // Ellipsis shows only when layout limits the lines or height, since maxLines is left at Text's
    // default.
    Text(
        text = text,
        modifier = modifier,
        style = style.copy(
            color = color,
            fontSize = fontSize.sp,
            fontWeight = FontWeight.Bold
        ),
        overflow = TextOverflow.Ellipsis
    )
}
