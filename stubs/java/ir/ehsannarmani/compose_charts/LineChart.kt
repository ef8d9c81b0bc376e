// Stands in for compose-charts' LineChart: draws each line's values on Canvas between minValue and maxValue.
package ir.ehsannarmani.compose_charts

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import ir.ehsannarmani.compose_charts.models.DrawStyle
import ir.ehsannarmani.compose_charts.models.GridProperties
import ir.ehsannarmani.compose_charts.models.HorizontalIndicatorProperties
import ir.ehsannarmani.compose_charts.models.Line
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Draws each Line as a path of evenly spaced points across the canvas width, scaled so maxValue
 * sits at the top and minValue sits at the bottom; minValue defaults to the data's minimum but is
 * never above 0, and values outside the range are clamped. For each line, one Animatable widens a
 * clip from left to right, and another fades in the gradient fill after the line's delay. Optional
 * left-hand labels step down from maxValue by range/(count-1), so a range of 0..10 with count 5
 * gives 10, 7.5, 5, 2.5 and 0.
 */
@Composable
fun LineChart(
    modifier: Modifier = Modifier,
    data: List<Line>,
    gridProperties: GridProperties = GridProperties(),
    indicatorProperties: HorizontalIndicatorProperties = HorizontalIndicatorProperties(),
    maxValue: Double = data.flatMap { it.values }.maxOrNull() ?: 1.0,
    minValue: Double = data.flatMap { it.values }.minOrNull()?.coerceAtMost(0.0) ?: 0.0,
) {
    val range = (maxValue - minValue).takeIf { it > 0 } ?: 1.0
    // Per line: how much of the stroke is drawn (left to right) and how opaque the fill under it is.
    val strokes = remember(data) { data.map { Animatable(0f) } }
    val fills = remember(data) { data.map { Animatable(0f) } }
    LaunchedEffect(data) {
        data.forEachIndexed { i, line ->
            launch { strokes[i].animateTo(1f, line.strokeAnimationSpec) }
            launch { delay(line.gradientAnimationDelay); fills[i].animateTo(1f, tween(500)) }
        }
    }
    Row(modifier) {
        if (indicatorProperties.enabled && indicatorProperties.count > 0) {
            Column(
                Modifier.fillMaxHeight().padding(end = indicatorProperties.padding),
                verticalArrangement = if (indicatorProperties.count > 1) Arrangement.SpaceBetween else Arrangement.Center,
            ) {
                val step = if (indicatorProperties.count > 1) range / (indicatorProperties.count - 1) else 0.0
                repeat(indicatorProperties.count) { i -> Text(indicatorProperties.contentBuilder(maxValue - step * i)) }
            }
        }
        Canvas(Modifier.fillMaxSize()) {
            fun y(value: Double) = ((maxValue - value.coerceIn(minValue, maxValue)) / range * size.height).toFloat()
            if (gridProperties.enabled) {
                gridProperties.yAxisProperties.takeIf { it.enabled }?.let { axis ->
                    for (i in 0 until axis.lineCount) {
                        val gy = size.height * i / (axis.lineCount - 1).coerceAtLeast(1)
                        drawLine(axis.color, Offset(0f, gy), Offset(size.width, gy))
                    }
                }
                gridProperties.xAxisProperties.takeIf { it.enabled }?.let { axis ->
                    for (i in 0 until axis.lineCount) {
                        val gx = size.width * i / (axis.lineCount - 1).coerceAtLeast(1)
                        drawLine(axis.color, Offset(gx, 0f), Offset(gx, size.height))
                    }
                }
            }
            data.forEachIndexed { index, line ->
                if (line.values.isEmpty()) return@forEachIndexed
                val dx = if (line.values.size > 1) size.width / (line.values.size - 1) else 0f
                val points = line.values.mapIndexed { i, v -> Offset(i * dx, y(v)) }
                val path = Path().apply {
                    moveTo(points.first().x, points.first().y)
                    points.drop(1).forEach { lineTo(it.x, it.y) }
                }
                clipRect(right = size.width * strokes[index].value) {
                    val first = line.firstGradientFillColor
                    val second = line.secondGradientFillColor
                    if (first != null && second != null && fills[index].value > 0f) {
                        val area = Path().apply {
                            addPath(path)
                            lineTo(points.last().x, size.height)
                            lineTo(points.first().x, size.height)
                            close()
                        }
                        drawPath(area, Brush.verticalGradient(listOf(first, second)), alpha = fills[index].value)
                    }
                    when (val style = line.drawStyle) {
                        is DrawStyle.Stroke -> drawPath(path, line.color, style = Stroke(style.width.toPx()))
                        DrawStyle.Fill -> drawPath(path, line.color)
                    }
                }
            }
        }
    }
}
