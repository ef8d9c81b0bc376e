/*
 * Turns a list of Feeling records into chart data and draws it with the compose_charts LineChart.
 * FeelingChart asks the view model to load its query, then passes the view model's list to
 * LineList, which builds one Line per FeelingType. Each Line gets its stroke brush from
 * ColorForFeelingType and its fill from SingleColorForFeelingType and the theme surface. The
 * shared gridProperties and indicatorProperties hide the grid and label the vertical axis, while
 * BarsForFeelings, ColorsForFeeling and indicatorForFeeling build bar data and per-feeling
 * indicators that FeelingChart does not call.
 */
package com.mibenia.composetemplate.view.ui.components.Feeling

import androidx.compose.animation.core.EaseInOutCubic
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.mibenia.composetemplate.model.Feeling.Feeling
import com.mibenia.composetemplate.utility.getTimeAgo
import com.mibenia.composetemplate.view.ui.components.Feeling.ViewModel.FeelingListViewModel

import ir.ehsannarmani.compose_charts.LineChart
import ir.ehsannarmani.compose_charts.models.Bars
import ir.ehsannarmani.compose_charts.models.DrawStyle
import ir.ehsannarmani.compose_charts.models.GridProperties
import ir.ehsannarmani.compose_charts.models.HorizontalIndicatorProperties
import ir.ehsannarmani.compose_charts.models.Line

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Picks the two colors of a sweep gradient from the feeling's type; the else branch covers a null
 * type and gives the same pair as Alright.
 */
@Composable
fun ColorsForFeeling(feeling: Feeling): List<Color> {
    return when (feeling.feelingType()) {
        Feeling.FeelingType.Great -> {
            return listOf(MaterialTheme.colorScheme.primary, MaterialTheme.colorScheme.secondary)
        }
        Feeling.FeelingType.Alright -> {
            return listOf(MaterialTheme.colorScheme.secondary, MaterialTheme.colorScheme.secondary)
        }
        Feeling.FeelingType.Struggling -> {
            return listOf(MaterialTheme.colorScheme.error, MaterialTheme.colorScheme.secondary)
        }
        else -> {
            return listOf(MaterialTheme.colorScheme.secondary, MaterialTheme.colorScheme.secondary)
        }
    }
}

@Composable
fun BarsForFeelings(feelings: List<Feeling>): List<Bars> {
    val locale = Locale.getDefault()
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", locale)

    // Builds one Bars entry per feeling, in input order, each with a single value; a missing
    // selectedAt falls back to the current time for the label, and a missing score plots as 0.0.
    return feelings.map { feeling ->
        val date = feeling.selectedAt ?: Date()
        val key = date.getTimeAgo(true)
        val value = feeling.score ?: 0.0
        Bars(
            label = key,
            values = listOf(
                Bars.Data(
                    value = value,
                    color = Brush.sweepGradient(
                        ColorsForFeeling(feeling)
                    )
                )
            )
        )
    }
}

@Composable
fun ColorForFeelingType(feelingType: Feeling.FeelingType): Brush {
    // Every FeelingType constant has a branch that returns, so the when needs no else; adding a
    // constant stops this function compiling until a branch is added.
    when (feelingType) {
        Feeling.FeelingType.Great -> {
            return Brush.sweepGradient(
                listOf(MaterialTheme.colorScheme.primary, MaterialTheme.colorScheme.secondary)
            )
        }

        Feeling.FeelingType.Alright -> {
            return Brush.sweepGradient(
                listOf(
                    MaterialTheme.colorScheme.secondary,
                    MaterialTheme.colorScheme.secondary
                )
            )
        }

        Feeling.FeelingType.Struggling -> {
            return Brush.sweepGradient(
                listOf(MaterialTheme.colorScheme.error, MaterialTheme.colorScheme.secondary)
            )
        }
    }
}

@Composable
fun SingleColorForFeelingType(feelingType: Feeling.FeelingType): Color {
    when (feelingType) {
        Feeling.FeelingType.Great -> {
            return MaterialTheme.colorScheme.primary
        }

        Feeling.FeelingType.Alright -> {
            return MaterialTheme.colorScheme.primary.copy(alpha = 0.5f)
        }

        // Struggling fills with surface, the same color LinesForFeelings uses as the second
        // gradient stop, so its area fill is flat.
        Feeling.FeelingType.Struggling -> {
            return MaterialTheme.colorScheme.surface
        }
    }
}

@Composable
fun LinesForFeelings(feelings: List<Feeling>, feelingType: Feeling.FeelingType): Line {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    // Each line holds one value per feeling, so all lines share the same x positions, and points
    // whose feeling has another type plot as 0.0. For example, [Great 5.0, Struggling -2.0] gives
    // Great [5.0, 0.0], Alright [0.0, 0.0] and Struggling [0.0, -2.0].
    return Line(
        label = feelingType.name,
        values = feelings.map { feeling ->
            if (feeling.feelingType() == feelingType) {
                feeling.score ?: 0.0
            } else {
                0.0
            }
        },
        color = ColorForFeelingType(feelingType = feelingType),
        firstGradientFillColor = SingleColorForFeelingType(feelingType),
        secondGradientFillColor = MaterialTheme.colorScheme.surface,
        strokeAnimationSpec = tween(2000, easing = EaseInOutCubic),
        gradientAnimationDelay = 1000,
        drawStyle = DrawStyle.Stroke(width = 3.dp)
    )
}

@Composable
fun LineList(feelings: List<Feeling>): List<Line> {
    // The lines come out in the declaration order of FeelingType.
    return Feeling.FeelingType.values().toList().map { feelingType ->
        LinesForFeelings(feelings = feelings, feelingType = feelingType)
    }
}

val x = GridProperties.AxisProperties(
    enabled = false
)

/**
 * Both axes share the disabled AxisProperties held in x, and the grid itself is off.
 */
val gridProperties: GridProperties = GridProperties(
    enabled = false,
    // used for detailed configuration of axis
    yAxisProperties = x,
    xAxisProperties = x
)


val indicatorProperties: HorizontalIndicatorProperties = HorizontalIndicatorProperties(
    enabled = true,
    count = 3,
    padding = 0.dp,
    contentBuilder = {
        // return label base on value of indicator
        when {
            // Values above 3.0 get the first label and values below 0.0 the second; anything from
            // 0.0 to 3.0 inclusive, such as exactly 3.0, gets the third.
            it > 3.0 -> "\uD83D\uDE0A"
            it < 0.0 -> "\uD83D\uDE1E"
            else -> "\uD83D\uDE10"
        }
    }
)


@Composable
fun FeelingChart(
    viewModel: FeelingListViewModel
) {

    // The effect is keyed on the list size, so it reruns and calls safeInitializeQuery again
    // whenever the size changes.
    LaunchedEffect(viewModel.list.size) {
        viewModel.safeInitializeQuery()
        println("FeelingChart: items count: ${viewModel.list.size}")
    }
    if (viewModel.list.isEmpty()) {
        return
    }

    // The fixed range from -3.0 to 6.0 sets the vertical scale instead of deriving it from the
    // scores.
    LineChart(
        modifier = Modifier
            .height(200.dp),
        data = LineList(viewModel.list),
        gridProperties = gridProperties.copy(
            yAxisProperties = GridProperties.AxisProperties(enabled = false)
        ),
        indicatorProperties = indicatorProperties,
        maxValue = 6.0,
        minValue = -3.0
    )
}

/**
 * give an indicator property with 15 indicators
 * whose contentBuilder returns the feeling's emoji or ""
 * @param feeling Feeling
 * @return HorizontalIndicatorProperties, or null if the feeling has no type
 */

fun indicatorForFeeling(feeling: Feeling): HorizontalIndicatorProperties? {
    // The contentBuilder below ignores the indicator value, so every label shows the same emoji,
    // or an empty string when emoji is null.
    val feelingType = feeling.feelingType()
    if (feelingType == null) {
        println("No feeling type set")
        return null

    }


    return HorizontalIndicatorProperties(
        enabled = true,
        count = 15,
        padding = 32.dp,
        contentBuilder = {
            feeling.emoji ?: ""
        }
    )

}
