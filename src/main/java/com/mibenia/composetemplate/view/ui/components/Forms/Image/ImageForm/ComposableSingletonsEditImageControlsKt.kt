/*
 * Holds a Compose lambda that shows ImagePicker inside an AnimatedVisibilityScope, stored in one
 * object field so every caller shares the same lambda instance.
 */
package com.mibenia.composetemplate.view.ui.components.Forms.Image.ImageForm

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

import com.mibenia.composetemplate.view.ui.components.Forms.Image.Components.ImagePicker

internal object ComposableSingletonsEditImageControlsKt {
    internal var lambda1: @Composable AnimatedVisibilityScope.() -> Unit = {
        ImagePicker()
    }
}
