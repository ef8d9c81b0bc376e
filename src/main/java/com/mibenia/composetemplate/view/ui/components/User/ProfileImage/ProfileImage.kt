/*
 * Shows a profile picture by loading imageUrl with Coil's AsyncImage and drawing it center-cropped
 * in a square of size dp, clipped to a circle.
 */
package com.mibenia.composetemplate.view.ui.components.User.ProfileImage

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import coil.Coil
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import coil.memory.MemoryCache

@Composable
fun ProfileImage(
    size: Int = 100,
    imageUrl: String? = null,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current

    // The loader starts from the app-wide Coil loader, turns crossfade off and uses a memory cache
    // limited to 5% of the memory Coil treats as available.
    val imageLoader = Coil.imageLoader(LocalContext.current)
        .newBuilder()
        .crossfade(false)
        .memoryCache {
            MemoryCache.Builder(context)
                .maxSizePercent(0.05)
                .build()
        }
        .build()

    // The painter is built with the custom loader but not passed to AsyncImage,
    // which uses the singleton image loader.
    val painter = rememberAsyncImagePainter(
        model = imageUrl,
        imageLoader = imageLoader,
        contentScale = ContentScale.Crop,
    )

    // size is taken as dp, so the default 100 gives a 100.dp square before the circular clip.
    AsyncImage(
        model = imageUrl,
        contentDescription = null,
        modifier = modifier
            .size(size.dp)
            .clip(CircleShape),
        contentScale = ContentScale.Crop,
    )
}
