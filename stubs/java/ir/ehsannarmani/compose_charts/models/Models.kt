// Stands in for compose-charts' models (Line, Bars, DrawStyle, GridProperties, HorizontalIndicatorProperties).
package ir.ehsannarmani.compose_charts.models

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.tween
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

sealed class DrawStyle {
    data class Stroke(val width: Dp = 2.dp) : DrawStyle()
    data object Fill : DrawStyle()
}

/** One series: its values are drawn left to right, evenly spaced. */
data class Line(
    val label: String,
    val values: List<Double>,
    val color: Brush,
    val firstGradientFillColor: Color? = null,
    val secondGradientFillColor: Color? = null,
    val strokeAnimationSpec: AnimationSpec<Float> = tween(1000),
    val gradientAnimationDelay: Long = 0,
    val drawStyle: DrawStyle = DrawStyle.Stroke(),
)

data class Bars(val label: String, val values: List<Data>) {
    data class Data(val value: Double, val color: Brush)
}

data class GridProperties(
    val enabled: Boolean = true,
    val xAxisProperties: AxisProperties = AxisProperties(),
    val yAxisProperties: AxisProperties = AxisProperties(),
) {
    data class AxisProperties(val enabled: Boolean = true, val color: Color = Color.Gray.copy(alpha = 0.3f), val lineCount: Int = 5)
}

/** Labels down the left side: count values evenly from the chart's max to its min, each shown as contentBuilder(value). */
data class HorizontalIndicatorProperties(
    val enabled: Boolean = true,
    val count: Int = 5,
    val padding: Dp = 12.dp,
    val contentBuilder: (Double) -> String = { "%.1f".format(it) },
)
