/*
 * Lays out one unlock as a tappable card: a top slot supplied by the caller, then the unlock's
 * modal contents and its short description.
 */
package com.mibenia.composetemplate.view.ui.Notion.Cells.Unlocks

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.mibenia.composetemplate.model.Notion.Page.PageViewModel
import com.mibenia.composetemplate.model.Notion.Page.Unlocks.UnlockModel
import com.mibenia.composetemplate.model.Notion.Page.onCellButtonTapped
import com.mibenia.composetemplate.view.ui.Notion.Components.ModalContents
import com.mibenia.composetemplate.view.ui.components.Caption

/** An unlock's card: the top section (e.g. its video), then title, icon and short description; a tap opens its instructions sheet. */
@Composable
fun UnlockCellContents(unlockModel: UnlockModel, mainImageViewModel: PageViewModel.Type.UnlockViewModel, topCellSection: @Composable () -> Unit = {}) {
    // The whole card, including the top section, is the click target, and a tap calls
    // onCellButtonTapped on the unlock view model.
    Card(modifier = Modifier.fillMaxWidth().padding(8.dp).clickable { mainImageViewModel.onCellButtonTapped() }) {
        topCellSection()
        Column(modifier = Modifier.padding(8.dp)) {
            ModalContents(unlockModel)
            // A missing short description shows an empty caption; the line is not removed.
            Caption(unlockModel.shortDescription ?: "")
        }
    }
}
