package com.mibenia.composetemplate.view.ui.navigation.screens.PostCreation

import androidx.compose.runtime.Composable
import com.mibenia.composetemplate.view.ui.components.Forms.Image.Components.DefaultImages

/**
 * A single top-level lambda instance is reused wherever this content is passed.
 */
internal val defaultImagesContent: @Composable () -> Unit = @Composable {
    DefaultImages()
}
