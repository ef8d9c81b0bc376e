package com.mibenia.composetemplate.view.ui.Notion.Components.Video

import androidx.lifecycle.ViewModel
import com.mibenia.composetemplate.model.Notion.Page.Unlocks.UnlockModel

class VideoViewModel(val url: String, unlockModel: UnlockModel?): ViewModel() {

    /**
     * The v= parameter, else the last path segment, without further parameters: "...watch?v=RyoA3VpaPXg&t=42s"
     * and "https://youtu.be/RyoA3VpaPXg?t=42" both give "RyoA3VpaPXg".
     */
    val videoId: String
        get() = url.substringAfter("v=", url.substringAfterLast("/")).substringBefore("&").substringBefore("?")

    companion object {
        val test: VideoViewModel = VideoViewModel(url = "https://www.youtube.com/watch?v=RyoA3VpaPXg", null)
    }
}
