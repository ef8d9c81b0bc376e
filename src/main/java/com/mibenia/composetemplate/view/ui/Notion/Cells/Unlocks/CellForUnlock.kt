/*
 * Chooses how to draw an unlock by its kind. YouTube unlocks get a video section above the shared
 * cell contents, and web unlocks get the contents alone. Zoom meeting unlocks go through their own
 * cell, and any other kind draws nothing.
 */
package com.mibenia.composetemplate.view.ui.Notion.Cells.Unlocks

import androidx.compose.runtime.Composable

import com.mibenia.composetemplate.model.Notion.Page.Unlocks.UnlockModel
import com.mibenia.composetemplate.view.ui.Notion.Components.Video.VideoCell
import com.mibenia.composetemplate.view.ui.Notion.Components.Video.videoViewModel

@Composable
fun CellForUnlock(unlockModel: UnlockModel)
{
    if (unlockModel.isYoutube())
    {
        val videoViewModel = unlockModel.videoViewModel()
        // If there is no video view model, a YouTube unlock draws nothing.
        if (videoViewModel != null)
        {
            UnlockCellContents(unlockModel = unlockModel, mainImageViewModel = unlockModel.viewModel(),
                topCellSection = {
                    VideoCell(videoViewModel = videoViewModel)
                })
        }
    } else if (unlockModel.isWeb())
    {
        UnlockCellContents(unlockModel = unlockModel, mainImageViewModel = unlockModel.viewModel())
    } else if (unlockModel.isZoomMeeting())
    {
        ZoomMeetingCell(unlockModel = unlockModel)
    }



}
