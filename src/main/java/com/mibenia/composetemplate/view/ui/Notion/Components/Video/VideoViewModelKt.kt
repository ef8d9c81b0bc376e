/*
 * Gives each UnlockModel one cached VideoViewModel, stored under its id in UnlockModel.videoVMs
 * and built only for URLs containing "youtube".
 */
@file:JvmName("VideoViewModelKt")

package com.mibenia.composetemplate.view.ui.Notion.Components.Video

import com.mibenia.composetemplate.model.Notion.Page.Unlocks.UnlockModel

fun UnlockModel.videoViewModel(): VideoViewModel? {
    (UnlockModel.videoVMs[this.id] as VideoViewModel?)?.let {
        return it
    }

    val url = this.resourceUrl ?: return null
    // A null result is not cached, so each call checks again.
    if (!url.contains("youtube")) return null

    val vm = VideoViewModel(url, this)
    UnlockModel.videoVMs[id] = vm
    return vm
}
