/*
 * Animated-visibility content that reserves a full-width strip 100dp high, painted in the theme
 * background colour.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.Journey

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The background fill makes the gap match the screen behind it instead of leaving it transparent,
 * and the fixed 100dp height is its only sizing.
 */
internal val ComposableSingletonsJourneyScreenKt4: @Composable AnimatedVisibilityScope.() -> Unit = {
    Spacer(Modifier
        .height(100.dp)
        .fillMaxWidth()
        .background(color= MaterialTheme.colorScheme.background))
}
