/*
 * Small composables for the how-are-you-feeling sheet: a close button that hides the sheet, and a
 * card that shows the feeling currently chosen in the sheet's view model.
 */
package com.mibenia.composetemplate.view.ui.components.Feeling

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.mibenia.composetemplate.view.ui.components.Bold
import com.mibenia.composetemplate.view.ui.components.Caption
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel

/** Last cell of the feelings row: closes the sheet. */
@Composable
fun FeelingListFooter(model: ModalViewModel.HowAreYouFeelingModalViewModel) {
    // This only hides the sheet, so currentFeeling stays set, unlike onContinuePressed, which
    // clears it.
    IconButton(onClick = { model.hideSheet() }, content = FeelingListCloseIcon)
}

/** The chosen feeling, shown large on its card. */
@Composable
fun FeelingCardContent(model: ModalViewModel.HowAreYouFeelingModalViewModel) {
    // Nothing is drawn until a feeling is chosen. currentFeeling is Compose state, so the card
    // appears when setFeeling is called.
    val feeling = model.currentFeeling ?: return
    Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        // A missing emoji or feeling name falls back to empty text.
        Text(text = feeling.emoji ?: "", fontSize = 40.sp)
        Column(modifier = Modifier.padding(start = 16.dp)) {
            Bold(feeling.feelingName ?: "", fontSize = 18f)
            Caption("Tap to choose another feeling")
        }
    }
}
