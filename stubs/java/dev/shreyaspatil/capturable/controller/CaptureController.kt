// Stands in for dev.shreyaspatil.capturable's CaptureController: captures a composable's drawn pixels as an ImageBitmap.
package dev.shreyaspatil.capturable.controller

import android.graphics.Bitmap
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/** Asks the Modifier.capturable content it is given to for its pixels. */
class CaptureController internal constructor(private val scope: CoroutineScope) {
    /** The view hosting the capturable content (set by Modifier.capturable). */
    internal var view: View? = null
    /** Set while a capture runs: the content's draw pass then also draws into [captured]. */
    internal var pendingConfig: Bitmap.Config? = null
    internal var captured: ImageBitmap? = null

    /**
     * The capturable content as a bitmap of [config]: its host view is drawn once in software, which runs the
     * content's draw. Fails if the content is not composed or has no size.
     */
    fun captureAsync(config: Bitmap.Config = Bitmap.Config.ARGB_8888): Deferred<ImageBitmap> = scope.async {
        val host = checkNotNull(view) { "The capturable content is not composed" }
        check(host.width > 0 && host.height > 0) { "The capturable content is not laid out" }
        captured = null
        pendingConfig = config
        try {
            host.draw(android.graphics.Canvas(Bitmap.createBitmap(host.width, host.height, Bitmap.Config.ARGB_8888)))
        } finally {
            pendingConfig = null
        }
        checkNotNull(captured) { "The capturable content was not drawn" }.also { captured = null }
    }
}

@Composable
fun rememberCaptureController(): CaptureController {
    val scope = rememberCoroutineScope()
    return remember(scope) { CaptureController(scope) }
}
