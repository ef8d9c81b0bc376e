/*
 * Shows an animated editing hint that follows the image form view model's editing state.
 */
package com.mibenia.composetemplate.view.ui.components.Forms.Image.Components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.mibenia.composetemplate.view.ui.components.Caption
import com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel.ImageFormViewModel

// A hint over the preview while an image source is being picked.
@Composable
fun EditImageTips(viewModel: ImageFormViewModel) {
    // The hint fades and expands in when isEditing turns true, and animates out when it turns
    // false.
    AnimatedVisibility(visible = viewModel.isEditing()) {
        Caption(text = "Pick an image, turn the quote on or off, then confirm.", modifier = Modifier.padding(10.dp))
    }
}
