// Stands in for com.hitanshudhawan.circularprogressbar's CircularProgressBar: a ring with a progress arc drawn on Canvas.
package com.hitanshudhawan.circularprogressbar

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp

/**
 * Draws the background ring, then an arc of progress/progressMax of the circle, clockwise from startAngle
 * (degrees, 0 = 12 o'clock). progressBarColor is an ARGB value (0xAARRGGBB), as the app's theme colours are.
 */
@Composable
fun CircularProgressBar(
    modifier: Modifier,
    progress: Float,
    progressMax: Float,
    progressBarColor: Long,
    progressBarWidth: Dp,
    backgroundProgressBarColor: Color,
    backgroundProgressBarWidth: Dp,
    roundBorder: Boolean,
    startAngle: Float,
) {
    Canvas(modifier) {
        val stroke = maxOf(progressBarWidth.toPx(), backgroundProgressBarWidth.toPx())
        val diameter = size.minDimension - stroke
        val topLeft = Offset((size.width - diameter) / 2, (size.height - diameter) / 2)
        val arcSize = Size(diameter, diameter)
        drawArc(backgroundProgressBarColor, 0f, 360f, false, topLeft, arcSize, style = Stroke(backgroundProgressBarWidth.toPx()))
        val fraction = if (progressMax > 0f) (progress / progressMax).coerceIn(0f, 1f) else 0f
        drawArc(
            Color(progressBarColor), startAngle - 90f, 360f * fraction, false, topLeft, arcSize,
            style = Stroke(progressBarWidth.toPx(), cap = if (roundBorder) StrokeCap.Round else StrokeCap.Butt),
        )
    }
}
