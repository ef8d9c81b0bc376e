/*
 * Draws a Zoom meeting unlock using the shared unlock cell contents and the unlock's main image
 * view model.
 */
package com.mibenia.composetemplate.view.ui.Notion.Cells.Unlocks

import androidx.compose.runtime.Composable

import com.mibenia.composetemplate.model.Notion.Page.Unlocks.UnlockModel

@Composable
fun ZoomMeetingCell(unlockModel: UnlockModel)
{
    UnlockCellContents(unlockModel = unlockModel, mainImageViewModel = unlockModel.viewModel())
}
