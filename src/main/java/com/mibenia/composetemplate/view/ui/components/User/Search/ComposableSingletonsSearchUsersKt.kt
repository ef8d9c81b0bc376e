package com.mibenia.composetemplate.view.ui.components.User.Search

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

import com.mibenia.composetemplate.view.ui.components.Forms.LoadingIndicator

/**
 * Each lambda here is created once as a val of this object and then reused.
 */
object ComposableSingletonsSearchUsersKt {
    // Content shown inside AnimatedVisibility while a user search is running
    internal val lambda_1: @Composable AnimatedVisibilityScope.() -> Unit = {
        LoadingIndicator("Searching Users")
    }
}
