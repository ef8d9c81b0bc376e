// Stands in for multiplatform-youtube-player (YouTubePlayer, its host state, options and video id): shows the video id instead of rendering the video.
package io.github.ilyapavlovskii.multiplatform.youtubeplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

data class YouTubeVideoId(val id: String)

sealed class YouTubePlayerState {
    data object Idle : YouTubePlayerState()
    data object Ready : YouTubePlayerState()
    data class Playing(val videoId: YouTubeVideoId) : YouTubePlayerState()
    data class Error(val message: String) : YouTubePlayerState()
}

/** The player's options, as the builder sets them. */
data class YouTubePlayerOptions(
    val autoplay: Boolean, val controls: Boolean, val rel: Boolean, val ivLoadPolicy: Boolean,
    val ccLoadPolicy: Boolean, val fullscreen: Boolean, val mute: Boolean,
)

class SimpleYouTubePlayerOptionsBuilder private constructor() {
    private var autoplay = false
    private var controls = true
    private var rel = true
    private var ivLoadPolicy = true
    private var ccLoadPolicy = false
    private var fullscreen = false
    private var mute = false

    fun autoplay(value: Boolean) { autoplay = value }
    fun controls(value: Boolean) { controls = value }
    fun rel(value: Boolean) { rel = value }
    fun ivLoadPolicy(value: Boolean) { ivLoadPolicy = value }
    fun ccLoadPolicy(value: Boolean) { ccLoadPolicy = value }
    fun setFullscreen(value: Boolean) { fullscreen = value }
    fun mute(value: Boolean) { mute = value }

    companion object {
        fun builder(block: SimpleYouTubePlayerOptionsBuilder.() -> Unit): YouTubePlayerOptions =
            SimpleYouTubePlayerOptionsBuilder().apply(block).run { YouTubePlayerOptions(autoplay, controls, rel, ivLoadPolicy, ccLoadPolicy, fullscreen, mute) }
    }
}

/** Idle until a YouTubePlayer shows it, then Ready; loadVideo makes it Playing (autoplay) or keeps it Ready with the video loaded. */
class YouTubePlayerHostState {
    var currentState: YouTubePlayerState by mutableStateOf(YouTubePlayerState.Idle)
        private set
    var videoId: YouTubeVideoId? by mutableStateOf(null)
        private set
    internal var options: YouTubePlayerOptions? = null

    fun loadVideo(videoId: YouTubeVideoId) {
        if (videoId.id.isBlank()) {
            currentState = YouTubePlayerState.Error("No video id")
            return
        }
        this.videoId = videoId
        // Loading only records the id and, with autoplay on, moves the state to Playing; no video
        // is fetched or played, unlike the real player. Without autoplay, or before a player has
        // been shown (options still null), the state stays as it was.
        if (options?.autoplay == true) currentState = YouTubePlayerState.Playing(videoId)
    }

    internal fun onPlayerShown(options: YouTubePlayerOptions) {
        this.options = options
        if (currentState == YouTubePlayerState.Idle) currentState = YouTubePlayerState.Ready
    }
}

@Composable
fun YouTubePlayer(modifier: Modifier = Modifier, options: YouTubePlayerOptions, state: YouTubePlayerHostState) {
    LaunchedEffect(state, options) { state.onPlayerShown(options) }
    Box(modifier.background(Color.Black), contentAlignment = Alignment.Center) {
        val text = when (val s = state.currentState) {
            is YouTubePlayerState.Error -> "YouTube: ${s.message}"
            else -> state.videoId?.let { "YouTube video ${it.id}" + if (options.mute) " (muted)" else "" } ?: "YouTube"
        }
        Text(text, color = Color.White)
    }
}
