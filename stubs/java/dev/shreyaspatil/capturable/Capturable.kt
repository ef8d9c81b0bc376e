// Stands in for dev.shreyaspatil.capturable's Modifier.capturable: draws the content, and once more into a bitmap when its CaptureController asks.
package dev.shreyaspatil.capturable

import android.graphics.Bitmap
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.draw
import androidx.compose.ui.platform.LocalView
import dev.shreyaspatil.capturable.controller.CaptureController

/** While a capture is pending, the content is drawn a second time into a bitmap of its own size: what is on screen. */
fun Modifier.capturable(controller: CaptureController): Modifier = composed {
    controller.view = LocalView.current
    drawWithContent {
        drawContent()
        val config = controller.pendingConfig ?: return@drawWithContent
        if (size.width < 1f || size.height < 1f) return@drawWithContent
        val bitmap = Bitmap.createBitmap(size.width.toInt(), size.height.toInt(), config).asImageBitmap()
        draw(this, layoutDirection, Canvas(bitmap), size) { this@drawWithContent.drawContent() }
        controller.captured = bitmap
    }
}
