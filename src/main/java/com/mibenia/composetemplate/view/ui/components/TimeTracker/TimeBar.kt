/*
 * Shows sobriety-time progress in Compose. SoberTimeBarChart asks the view model to recalculate
 * once per second and observes its list of date components. It draws one SoberTimeBar for each
 * component: an animated horizontal bar, a count label and a milestone caption. SoberTimeModal
 * places that chart in a scrollable sheet with a Close button. CurrentBackgroundImage picks an
 * image URL from the current user, the selected photo or a shuffled photo list, and can draw it
 * under a gradient overlay.
 */
package com.mibenia.composetemplate.view.ui.components.TimeTracker

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.mibenia.composetemplate.model.Photos.ViewModel.PhotoListViewModel
import com.mibenia.composetemplate.model.User.ViewModel.SoberTimeViewModel
import com.mibenia.composetemplate.model.User.ViewModel.SoberTimeViewModel.DateComponent
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.colorForUnit
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.model.User.ViewModel.stringForUnit
import com.mibenia.composetemplate.model.User.ViewModel.unitsTilMilestone
import com.mibenia.composetemplate.model.User.ViewModel.unitsTilMilestoneString
import com.mibenia.composetemplate.view.ui.components.Bold
import com.mibenia.composetemplate.view.ui.components.Caption
import com.mibenia.composetemplate.view.ui.navigation.screens.home.HomeScreenViewModel
import kotlinx.coroutines.delay
import kotlin.random.Random

/**
 * Uses the default locale's grouping separator, so 12345 becomes "12,345" in an English locale.
 */
fun formatWithCommas(number: Int): String {
    return String.format("%,d", number)
}

@Composable
fun SoberTimeBar(dateComponent: DateComponent) {
    val progressValue = remember { mutableFloatStateOf(0.0f) }
    // On first composition the animated value starts at the target, so it only tweens, over 2500
    // ms, when dateComponent.progress later changes, for example from 40 to 41.
    val progress = animateFloatAsState(
        dateComponent.progress,
        tween(2500)
    ).value

    // Keyed on the progress value, so the effect runs again only when a new progress arrives.
    LaunchedEffect(dateComponent.progress) {
        println("progress = ${dateComponent.progress}")
        progressValue.value = dateComponent.progress
    }
    Column(Modifier.padding(4.dp).fillMaxWidth()) {
        HorizontalProgressBar(dateComponent, progress)
        // The label adds "s" after the unit string for every count, including a count of 1.
        Bold(formatWithCommas(dateComponent.count) + " ${dateComponent.stringForUnit()}s",
            Modifier.padding(4.dp), false, 14.0f,false)
        Caption("${dateComponent.unitsTilMilestone()} ${dateComponent.unitsTilMilestoneString()} until next ${dateComponent.stringForUnit()} milestone",
            fontSize = 12.0f)
    }

}

@Composable
fun HorizontalProgressBar(component: DateComponent? = null, progress: Float) {

    // The outer track is 34dp tall and clipped to a pill shape; the 4dp padding insets the
    // coloured fill inside it.
    Box(
        modifier = Modifier
            .height(34.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(30.dp))
            .background(Color.LightGray.copy(alpha = 0.2f))
            .padding(4.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // With no component the fill uses the theme's onSurface colour; otherwise the Int from
        // colorForUnit is read as an ARGB colour.
        val colorValue = component?.let { Color(it.colorForUnit()) } ?: MaterialTheme.colorScheme.onSurface

        // Progress is on a 0–100 scale, and dividing by 100 gives the width fraction, so 42.5
        // fills 0.425 of the padded track.
        Box(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .clip(RoundedCornerShape(12.dp))
                .background(colorValue)
                .fillMaxWidth(progress / 100f)
                .fillMaxHeight()
                .clip(RoundedCornerShape(30.dp))
        ){
        }
        Box(Modifier.fillMaxHeight()) {

        }
    }
}

@Composable
fun SoberTimeBarChart(
    viewModel: SoberTimeViewModel,
    count: Int = 7, // How many components to display
    modifier: Modifier = Modifier
) {
    val currentTime = remember { mutableStateOf(System.currentTimeMillis()) }

    // This loop lives as long as the composable stays in composition and is cancelled with it;
    // each pass recalculates only after its one-second delay.
    LaunchedEffect (Unit) {
        while (true) {
            currentTime.value = System.currentTimeMillis()
            delay(1000L) // delay for 1 second
            viewModel.calculate()
        }
    }
    val date = viewModel.date
    // This effect runs on first composition and whenever viewModel.date changes, so the bars do
    // not wait a full tick of the loop above to get their values.
    LaunchedEffect(date) {
        viewModel.calculate()
    }
    // The list starts empty, so no bars are drawn until the LiveData emits.
    val allComponents by viewModel.allComponents.observeAsState(initial = emptyList())

    Column(modifier = modifier) {
        // Shows at most count bars, and fewer when the list is shorter.
        allComponents.take(count).forEach { component ->
            SoberTimeBar(component)
        }
    }
}

@Composable
fun SoberTimeModal(
    viewModel: SoberTimeViewModel,
    navController: NavController
) {
    // Passed to the chart as its bar limit, starting at seven.
    val componentCount = remember { mutableStateOf(7) }
    val showFullStats = remember { mutableStateOf(false) }

    // Read so the modal recomposes when the stats view is toggled
    showFullStats.value

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
    ) {
        item {
            TextButton(onClick = {
                // Closes the stats sheet this sits in; the screen under it stays.
                HomeScreenViewModel.shared.hideFullSoberStats()
            }) {
                Text("Close")
            }
        }
        item {
            SoberTimeBarChart(viewModel, componentCount.value)
        }
    }
}

/**
 * Flips the full-stats flag. When expanded, the count becomes the component list size, or 7 if the
 * LiveData holds no value. When collapsed, it becomes 3. For example, with 5 components the count
 * toggles between 5 and 3.
 */
private fun toggleFullStatsView(
    showFullStats: MutableState<Boolean>,
    componentCount: MutableState<Int>,
    model: SoberTimeViewModel
) {
    showFullStats.value = !showFullStats.value
    componentCount.value = if (showFullStats.value) {
        model.allComponents.value?.size ?: 7 // Fallback to a default value
    } else {
        3
    }
}
@Composable
fun CurrentBackgroundImage(
    model: PhotoListViewModel = PhotoListViewModel.shared,
    modifier: Modifier = Modifier,
    withGradient: Boolean = true
) {
    // The remembered seed keeps the fallback shuffle stable across recompositions, so the same
    // list order picks the same image.
    val randomSeed = remember { Random.nextInt() }
    // Precedence: the user's image, then the selected photo, then the first entry of the seeded
    // shuffle; an empty list yields null.
    val imageUrl = UserViewModel.current()?.whyYouStartedImage ?: model.selectedImage.value?.image?.url ?: model.list.shuffled(Random(randomSeed)).firstOrNull()?.image?.url

    // When every source is null, nothing is drawn.
    imageUrl?.let {
        if (withGradient) {
            ImageWithGradientOverlay(it, modifier.fillMaxWidth())

        } else {
            AsyncImage(
                model = it,
                contentDescription = "current selected image",
                modifier = modifier.fillMaxWidth(),
                contentScale = ContentScale.Crop
            )
        }
    }
    // Called directly in the composable body, so it runs on every recomposition, not just once.
    model.onAppear()
}

@Composable
fun ImageWithGradientOverlay(imageUrl: String, modifier: Modifier = Modifier) {
    // The overlay fades from the background colour at 70% opacity at the top to transparent; an
    // infinite endY makes the gradient span the box's full height.
    Box(modifier = modifier) {
        // Background Image
        AsyncImage(
            model = imageUrl,
            contentDescription = "Image with Gradient Overlay",
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.Crop
        )

        // Gradient Overlay
        Box(modifier = Modifier
            .matchParentSize()  // Ensure it matches the size of its parent (i.e., the Box containing the AsyncImage)
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        MaterialTheme.colorScheme.background.copy(alpha = 0.7f),
                        Color.Transparent // Transparent color
                    ),
                    startY = 0f,
                    endY = Float.POSITIVE_INFINITY
                )
            )
        )
    }
}
