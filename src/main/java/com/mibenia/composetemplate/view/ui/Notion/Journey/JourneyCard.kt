/*
 * Draws a journey's UI in Compose in two forms: a pager page and a fixed-width card. The pager
 * page shows the journey's sub-journey list, headed by its cover image, icon, title and caption.
 * The card shows the journey's animated completion progress. JourneyPreview gets the sub-journey
 * list from the journey's view model with loading allowed, then passes it through
 * rememberFilterAndSortSubJourneys. It scrolls the list to the shared master view model's current
 * sub-journey and fades the page by its distance from the pager's position. JourneyCard animates
 * the completed progress and feeds that one animated value to both JourneyProgreesBar and the
 * percent text, so the bar and number stay in step.
 */
package com.mibenia.composetemplate.view.ui.Notion.Journey

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp
import androidx.navigation.NavController
import com.mibenia.composetemplate.model.Notion.Database.ViewModel.MasterJourneyViewmodel
import com.mibenia.composetemplate.model.Notion.Database.ViewModel.rememberViewModel
import com.mibenia.composetemplate.model.Notion.Page.CoverImage
import com.mibenia.composetemplate.model.Notion.Page.Journey.JourneyModel
import com.mibenia.composetemplate.model.Notion.Page.Journey.ViewModel.rememberCompletedSubJourneyProgress
import com.mibenia.composetemplate.view.ui.components.Bold
import com.mibenia.composetemplate.view.ui.components.Caption
import com.mibenia.composetemplate.view.ui.components.EmojiLarge
import com.mibenia.composetemplate.view.ui.components.VerticalSpacer
import com.mibenia.composetemplate.view.ui.navigation.screens.Journey.JourneyScreenViewModel
import com.mibenia.composetemplate.view.ui.navigation.screens.Journey.SubjourneyList
import kotlin.math.absoluteValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Dp(x).value is just x, so the result is the screen width in dp times scale, as a plain float
 * that callers turn back into dp. For example, a 400 dp screen with scale 0.7 gives 280, which
 * JourneyCard uses as 280.dp. It reads LocalConfiguration, so callers recompose when the
 * configuration changes.
 */
@Composable
fun getScreenWidth(scale: Float = 1f): Float {
    val configuration = LocalConfiguration.current
    return Dp(configuration.screenWidthDp.toFloat()).value * scale
}

/**
 * Callers inside a pager should pass the page index this item renders, because the fade below
 * measures that page's distance from the pager's current position.
 */
@Composable
fun JourneyPreview(
    journey: JourneyModel,
    modifier: Modifier = Modifier,
    pagerState: PagerState,
    navController: NavController,
    page: Int = pagerState.currentPage,
) {
    val viewModel = journey.viewModel()
    val subJourneys = viewModel
        .getSubJourneyList(loadIfNecessary = true)
        .rememberFilterAndSortSubJourneys()

    // Created here, not inside SubjourneyList, so that the effect below can drive scrolling of the
    // list SubjourneyList renders.
    val listState = rememberLazyListState()

    // Serves only as the effect key; the effect restarts when this value differs between
    // compositions.
    val cSubJourney = MasterJourneyViewmodel.shared.currentSubJourney

    // Scroll the list to the current sub-journey whenever it changes
    LaunchedEffect(cSubJourney) {
        // Re-reads the shared value when the effect actually runs, rather than using the value
        // captured at composition.
        val cSubJourney = MasterJourneyViewmodel.shared.currentSubJourney
        // The search runs on the Default dispatcher so a long list is not scanned on the main
        // thread; indexOfFirst gives -1 when nothing matches.
        val originalIndex = withContext(Dispatchers.Default) {
            subJourneys.indexOfFirst { it.id == cSubJourney?.id }
        }
        // Skips scrolling when no sub-journey matched, since -1 is not a valid item index.
        if (originalIndex >= 0 && originalIndex < subJourneys.size) {
            // Suspends until the animation ends; if the key changes first, the effect is cancelled
            // and the scroll restarts toward the new item.
            listState.animateScrollToItem(originalIndex)
        }
    }


    Box(modifier = modifier
        .graphicsLayer {
            // The alpha depends on this page's distance from the current page. It runs from 1 at
            // distance 0 down to 0.5 at distance 1 or more. For example, a distance of 0.4 gives
            // 0.5 + 0.5 × 0.6 = 0.8.
            val pageOffset = (
                    (pagerState.currentPage - page) + pagerState
                        .currentPageOffsetFraction
                    ).absoluteValue
            alpha = lerp(
                start = 0.5f,
                stop = 1f,
                fraction = 1f - pageOffset.coerceIn(0f, 1f)
            )

        }

    ) {
        Column {

            // The content lambda supplies the header that SubjourneyList shows with the
            // sub-journeys; the list itself shares listState with the scrolling effect above.
            SubjourneyList(
                subjourneys = subJourneys,
                navController = navController,
                viewModel = JourneyScreenViewModel.shared,
                state = listState,
                content = {
                    val gradientPadding = 8.dp
                    Box {
                        // Drawn first, so the gradient and text below are layered on top of the
                        // cover image.
                        journey.CoverImage()


                        // matchParentSize makes the overlay cover the image's bounds without
                        // changing the Box's size. An endY of positive infinity stretches the
                        // gradient to the bottom of the area, so the image fades from clear at the
                        // top into the surface color where the text sits.
                        Box(
                            modifier = Modifier
                                .matchParentSize()
                                .background(
                                    brush = Brush.verticalGradient(
                                        colors = listOf(
                                            Color.Transparent,
                                            MaterialTheme.colorScheme.surface
                                        ), startY = 0f,
                                        endY = Float.POSITIVE_INFINITY
                                    )
                                )
                        )

                        Column(
                            modifier = Modifier
                                .matchParentSize()
                                .padding(gradientPadding)
                        ) {
                            // Takes all the free height, pushing the icon and text to the bottom
                            // of the cover.
                            Spacer(modifier = Modifier.weight(1f))
                            // The white 75 dp circle is drawn even when the journey has no icon;
                            // only the emoji inside is skipped.
                            Box(
                                modifier = Modifier
                                    .padding(gradientPadding)
                                    .size(75.dp)
                                    .background(Color.White, shape = CircleShape)
                                    .clip(CircleShape)
                            ) {
                                journey.icon?.let {
                                    EmojiLarge(
                                        text = it,
                                        modifier = Modifier
                                            .padding(gradientPadding)
                                            .align(Alignment.Center)
                                            .matchParentSize()
                                            .shadow(
                                                elevation = gradientPadding,
                                                shape = CircleShape,
                                            )
                                    )
                                }


                            }

                            Column(
                                modifier = Modifier
                                    .padding(gradientPadding)
                                    .fillMaxWidth()
                            ) {
                                // Falls back to "Next Journey" when the journey has no title
                                // label.
                                Bold(text = journey.titleLabel ?: "Next Journey", modifier = Modifier)
                                journey.caption?.let {
                                    // The caption sits on a 90% opaque surface pill so it stays
                                    // readable over the image; when there is no caption, nothing
                                    // is added.
                                    Box(
                                        modifier = Modifier
                                            .padding(vertical = gradientPadding)
                                            .clip(
                                                RoundedCornerShape(20.dp),
                                            )
                                            .background(
                                                MaterialTheme.colorScheme.surface.copy(alpha = 0.9f)
                                            )
                                            .padding(gradientPadding)
                                    ) {
                                        Caption(it)
                                    }
                                }
                            }
                        }
                    }

                }
            )
        }
    }
}

@Composable
fun JourneyCard(journey: JourneyModel, modifier: Modifier = Modifier) {
    val viewModel = journey.rememberViewModel()
    // Reading value here ties this composable to the progress state, so a new progress value
    // triggers recomposition and a new animation target.
    val completedSubJourneyProgress = viewModel.rememberCompletedSubJourneyProgress().value
    val animationDuration = 2500
    // animateFloatAsState starts at the first target without animating. Later changes ease from
    // the current shown value to the new one over 2500 ms.
    val progressAnimation by animateFloatAsState(
        targetValue = completedSubJourneyProgress.toFloat(),
        animationSpec = tween(durationMillis = animationDuration)
    )

    // The width is 70% of the screen width. animateContentSize animates any later size change of
    // the card instead of jumping.
    Card(
        modifier = modifier
            .padding(end = 8.dp)
            .animateContentSize()
            .width(getScreenWidth(0.7f).dp),
        shape = MaterialTheme.shapes.extraLarge
    ) {
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth()
        ) {
            Row(verticalAlignment = Alignment.Top) {
                Box(
                    modifier = Modifier
                        .size(50.dp)
                        .background(
                            MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f),
                            CircleShape
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    journey.icon?.let { EmojiLarge(text = it) }

                }
            }
            VerticalSpacer(16)
            // A fixed title height keeps the progress bar at the same vertical position on every
            // card, whatever the title length.
            val titleHeight = 35.dp
            Bold(text = journey.titleLabel ?: "Next Journey", modifier = Modifier.height(titleHeight))

            VerticalSpacer(8)
            // Progress is expected as a fraction from 0 to 1, since it drives both the bar's width
            // fraction and the percent below.
            JourneyProgreesBar(progress = progressAnimation)

            VerticalSpacer(16)

            Row(verticalAlignment = Alignment.Top) {
                Caption(text = "Progress")
                Spacer(modifier = Modifier.weight(1f))
                // toInt truncates, so an animated value of 0.374 shows as 37%, and 100% appears
                // only once the animation reaches 1.
                val percent = (progressAnimation * 100).toInt()
                Caption(text = "$percent%")
            }
        }

    }

    LaunchedEffect(JourneyModel.Companion) {

    }

}

/**
 * Draws a 4 dp rounded track at 10% gray with a primary-colored fill whose width is the given
 * fraction of the track. For example, a progress of 0.25 fills a quarter of the width, and 0
 * leaves only the track.
 */
@Composable
fun JourneyProgreesBar(progress: Float) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(4.dp)
            .background(
                Color.Gray.copy(
                    alpha = 0.1f
                ),
                shape = RoundedCornerShape(
                    20.dp
                )
            )
    ) {
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(progress)
                .background(MaterialTheme.colorScheme.primary, shape = RoundedCornerShape(20.dp))
                .padding(4.dp)
        )
    }

}
