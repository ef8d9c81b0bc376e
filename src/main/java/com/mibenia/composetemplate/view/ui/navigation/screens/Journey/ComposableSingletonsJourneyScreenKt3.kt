package com.mibenia.composetemplate.view.ui.navigation.screens.Journey

import androidx.compose.runtime.Composable

// Empty composable content
internal val ComposableSingletonsJourneyScreenKt3: @Composable () -> Unit = {
}
