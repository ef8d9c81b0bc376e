/*
 * Content lambda for an AnimatedVisibility scope that always shows LoadingWithImage with visible
 * set to true.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.Journey

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

import com.mibenia.composetemplate.view.ui.components.Post.UI.LoadingWithImage

internal val ComposableSingletonsJourneyScreenKt2: @Composable AnimatedVisibilityScope.() -> Unit = {
    LoadingWithImage(visible=true)
}
