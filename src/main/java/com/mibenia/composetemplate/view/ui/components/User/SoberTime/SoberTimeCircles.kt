/*
 * Draws a row of circular progress rings, one for each date component of a sober-time view model.
 * Each ring animates towards its component's progress, takes its colour from the component's unit,
 * and can show the count and unit name in its centre. SoberTimeCircleList walks the model's
 * components in order and hands each one to the private ring composable.
 */
package com.mibenia.composetemplate.view.ui.components.User.SoberTime

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.mibenia.composetemplate.model.User.ViewModel.SoberTimeViewModel
import com.mibenia.composetemplate.model.User.ViewModel.colorForUnit
import com.mibenia.composetemplate.view.ui.components.Bold
import com.mibenia.composetemplate.view.ui.components.Caption
import com.hitanshudhawan.circularprogressbar.CircularProgressBar

@Composable
private fun SoberTimeCircles(
    component: SoberTimeViewModel.DateComponent = SoberTimeViewModel.test.components.first(),
    showCount: Boolean = true,
    bold: Boolean = true
) {
    // Animating from the last value means a change in component.progress sweeps the ring instead
    // of jumping it.
    val progress = animateFloatAsState(targetValue = component.progress)

    Box(modifier = Modifier.padding(start = 4.dp), contentAlignment = Alignment.TopStart) {
        // Reading progress.value here makes the bar recompose on every animation frame.
        CircularProgressBar(
            Modifier.size(60.dp),
            progress.value,
            100f,
            component.colorForUnit(),
            5.dp,
            Color.LightGray.copy(alpha = 0.2f),
            7.dp,
            true,
            0f
        )


        // With showCount false, only the bare 60dp ring is drawn.
        if (showCount) {
            Column(
                modifier = Modifier.align(Alignment.Center),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Bold(
                    text = component.count.toString(),
                    fontSize = 14.0f
                )
                Caption(text = component.unit.name, fontSize = 8f)
            }
        }
    }



}

@Composable
fun SoberTimeCircleList(
    viewModel: SoberTimeViewModel,
    bold: Boolean = true
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Rings keep the list's order, and an empty components list leaves the Row empty.
        for (component in viewModel.components)
            SoberTimeCircles(component = component, bold = bold)
    }


}
