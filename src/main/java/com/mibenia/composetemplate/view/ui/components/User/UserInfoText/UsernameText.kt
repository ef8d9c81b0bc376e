/*
 * Renders a username on one line, by default bold, 17 sp and prefixed with @; callers can drop the
 * prefix or the bold weight, or change the size.
 */
package com.mibenia.composetemplate.view.ui.components.User.UserInfoText

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
fun UsernameText(
    text: String,
    fontSize: Double = 17.0,
    withAt: Boolean = true,
    bold: Boolean = true,
    modifier: Modifier = Modifier
) {
    // Shadows the parameter, so with withAt true the input "abc" is drawn as "@abc".
    val text = if (withAt) "@${text}" else text
    val fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal
    Text(
        text = text,
        modifier = modifier,
        fontSize = fontSize.sp,
        fontWeight = fontWeight,
        maxLines = 1,
    )
}
