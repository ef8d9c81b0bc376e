/*
 * Shows a YouTube video in a full-width player that is 300 dp tall. VideoPlayer keeps a
 * YouTubePlayerHostState, and once that state reports Ready it loads the id taken from the
 * VideoViewModel. VideoCell pads the player, rounds its corners and lays an empty box of the same
 * size over it.
 */
package com.mibenia.composetemplate.view.ui.Notion.Components.Video

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import io.github.ilyapavlovskii.multiplatform.youtubeplayer.SimpleYouTubePlayerOptionsBuilder
import io.github.ilyapavlovskii.multiplatform.youtubeplayer.YouTubePlayer
import io.github.ilyapavlovskii.multiplatform.youtubeplayer.YouTubePlayerHostState
import io.github.ilyapavlovskii.multiplatform.youtubeplayer.YouTubePlayerState
import io.github.ilyapavlovskii.multiplatform.youtubeplayer.YouTubeVideoId

@Composable
fun VideoPlayer(
    model: VideoViewModel = VideoViewModel.test,
    modifier: Modifier = Modifier,
    controls: Boolean = true) {
    val scope = rememberCoroutineScope()
    // remember keeps the same host state across recompositions, so the effect below and
    // YouTubePlayer both work on one instance.
    val playerState = remember { YouTubePlayerHostState() }

    val state = playerState.currentState
    // The effect is keyed on the current state, so it restarts on each state change. Only a move
    // to Ready loads a video, using model.videoId, which is "RyoA3VpaPXg" for the test model's
    // watch URL.
    LaunchedEffect(state) {
        when (playerState.currentState) {
            is YouTubePlayerState.Error -> {

            }
            YouTubePlayerState.Idle -> {

            }
            is YouTubePlayerState.Playing -> {

            }
            YouTubePlayerState.Ready -> {
                val VideoID = YouTubeVideoId(model.videoId)
                playerState.loadVideo(VideoID)
            }
        }
    }

    // Touch input on the player is always swallowed
    val modifier = modifier
        .fillMaxWidth()
        .height(300.dp)
        .pointerInput(Unit){}

    YouTubePlayer(
        modifier = modifier,
        options = remember(controls) { SimpleYouTubePlayerOptionsBuilder.builder {
            autoplay(true)
            controls(false)
            rel(false)
            ivLoadPolicy(false)
            ccLoadPolicy(false)
            setFullscreen(false)
            mute(controls)
        } },
        state = playerState
    )
}

@Composable
fun VideoCell(videoViewModel: VideoViewModel) {
    Box(modifier = Modifier
        .padding(8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Passing controls = false builds the player with mute(false).
        VideoPlayer(videoViewModel, modifier = Modifier.clip(RoundedCornerShape(8.dp)), controls = false)
        // This box is declared after the player, so it is drawn above it with the same full width
        // and 300 dp height.
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(300.dp)
            .background(Color.Transparent)
            .pointerInput(Unit) { }
        )
    }
}
