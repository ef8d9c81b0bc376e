/*
 * Keeps one shared Compose lambda, in a single object field, that draws DefaultImages with no
 * arguments.
 */
package com.mibenia.composetemplate.view.ui.components.Forms.Image.ImageForm

import androidx.compose.runtime.Composable

import com.mibenia.composetemplate.view.ui.components.Forms.Image.Components.DefaultImages

internal object ComposableSingletonsImageFormKt {
    internal var lambda1: @Composable () -> Unit = {
        DefaultImages()
    }
}
