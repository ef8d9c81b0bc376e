package com.mibenia.composetemplate.view.ui.Notion.Components.Video

import androidx.lifecycle.ViewModel
import com.mibenia.composetemplate.model.Notion.Page.Unlocks.UnlockModel

class VideoViewModel(val url: String, unlockModel: UnlockModel?): ViewModel() {

    /**
     * This is the text after the first "v=", e.g. "...watch?v=RyoA3VpaPXg" gives "RyoA3VpaPXg". A
     * URL without "v=" throws.
     */
    val videoId: String
        get() = url.split("v=")[1]

    companion object {
        val test: VideoViewModel = VideoViewModel(url = "https://www.youtube.com/watch?v=RyoA3VpaPXg", null)
    }
}
