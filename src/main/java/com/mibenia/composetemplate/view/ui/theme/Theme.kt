/*
 * Picks one of two Material 3 color schemes and wraps the content in MaterialTheme. darkTheme
 * follows the system setting unless the caller passes a value.
 */
package com.mibenia.composetemplate.view.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Only these roles are set, and every other role keeps lightColorScheme's default. The Long brand
 * constants are turned into Colors here.
 */
private val LightColors = lightColorScheme(
    primary = cloudBurst,
    onPrimary = Color.White,
    primaryContainer = Color(Melrose),
    secondary = teal,
    onSecondary = Color.White,
    surfaceDim = Color(0xFFDDDAE0),
    surfaceContainer = Color(0xFFF0EDF3),
    surfaceContainerLow = Color(0xFFF6F3F9),
)

/**
 * The dark scheme moves the light palette's colors into other roles: cloudBurst goes from primary
 * to primaryContainer, and Melrose from primaryContainer to secondary.
 */
private val DarkColors = darkColorScheme(
    primary = Color(Purple80),
    onPrimary = Color(Navy),
    primaryContainer = cloudBurst,
    secondary = Color(Melrose),
    onSecondary = Color(Navy),
    surfaceDim = Color(0xFF131316),
    surfaceContainer = Color(0xFF201F23),
    surfaceContainerLow = Color(0xFF1B1B1F),
)

@Composable
fun AppTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = if (darkTheme) DarkColors else LightColors, content = content)
}
