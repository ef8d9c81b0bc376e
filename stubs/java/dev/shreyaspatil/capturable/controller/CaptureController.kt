// Stands in for dev.shreyaspatil.capturable's CaptureController: captures a composable's drawn pixels as an ImageBitmap.
package dev.shreyaspatil.capturable.controller

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/** Holds the graphics layer that Modifier.capturable records its content into. */
class CaptureController internal constructor(internal val graphicsLayer: GraphicsLayer, private val scope: CoroutineScope) {
    /** The last drawn content of the capturable composable, as a bitmap of [config]. Fails if nothing was drawn yet. */
    fun captureAsync(config: Bitmap.Config = Bitmap.Config.ARGB_8888): Deferred<ImageBitmap> = scope.async {
        check(graphicsLayer.size.width > 0 && graphicsLayer.size.height > 0) { "The capturable content has not been drawn yet" }
        val bitmap = graphicsLayer.toImageBitmap().asAndroidBitmap()
        if (bitmap.config == config) bitmap.asImageBitmap() else bitmap.copy(config, false).asImageBitmap()
    }
}

@Composable
fun rememberCaptureController(): CaptureController {
    val graphicsLayer = rememberGraphicsLayer()
    val scope = rememberCoroutineScope()
    return remember(graphicsLayer, scope) { CaptureController(graphicsLayer, scope) }
}
