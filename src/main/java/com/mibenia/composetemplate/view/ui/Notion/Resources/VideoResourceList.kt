/*
 * Three composables each filter the shared Unlocks pages by one kind check (YouTube, web or Zoom
 * meeting) and emit one CellForUnlock per matching page, in the pages' own order.
 */
package com.mibenia.composetemplate.view.ui.Notion.Resources

import androidx.compose.runtime.Composable

import com.mibenia.composetemplate.model.Notion.Database.ViewModel.DatabaseViewModel.Type.Unlocks
import com.mibenia.composetemplate.utility.SafePrint
import com.mibenia.composetemplate.view.ui.Notion.Cells.Unlocks.CellForUnlock

@Composable
fun VideoResourceList(unlocks: Unlocks = Unlocks.shared) {
    val videos = unlocks.pages.filter {
        // Every page is logged, matched or not, each time the composable body runs the filter.
        println("Page is YouTube: ${it.isYoutube()}")
        it.isYoutube()
    }
    for(video in videos) { CellForUnlock(unlockModel = video) }
}


@Composable
fun WebResourceList(unlocks: Unlocks = Unlocks.shared) {
    val webpages = unlocks.pages.filter {
        SafePrint("Page is Web: ${it.isWeb()}")
        it.isWeb()
    }
    for(webpage in webpages) { CellForUnlock(webpage) }
}


@Composable
fun MeetingResourceList(unlocks: Unlocks = Unlocks.shared) {
    val pages = unlocks.pages.filter {
        SafePrint("Page is Zoom Meeting: ${it.isZoomMeeting()}")
        it.isZoomMeeting()
    }
    // When no page matches, nothing is emitted.
    for(header in pages) { CellForUnlock(unlockModel = header) }
}
