/*
 * Builds the home screen: a pull-to-refresh list inside the main drawer, topped by a sober-time
 * header, with several bottom sheets and modals layered over it. Pulling down launches
 * refreshStatsModal on the shared stats modal view model, and that view model's showBottomSheet
 * flag drives both the spinning indicator and the stats sheet. The header writes its bar chart's
 * measured height into shared state, and the list's scroll position is compared against that
 * height to decide when the therapy and counseling button appears. Which list items render depends
 * on whether AppViewModel's current user flow holds a user. With no user, only the feed is shown.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.home

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.material3.pulltorefresh.pullToRefreshIndicator
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalConfiguration
import com.mibenia.composetemplate.model.Notion.InstructionsSheet
import com.mibenia.composetemplate.view.ui.Notion.Resources.MeetingResourceList
import com.mibenia.composetemplate.view.ui.Notion.Resources.VideoResourceList
import com.mibenia.composetemplate.view.ui.Notion.Resources.WebResourceList
import com.mibenia.composetemplate.view.ui.components.Feeling.FeelingChart
import com.mibenia.composetemplate.view.ui.components.Journey.Components.TherapyAndCounselingButton
import com.mibenia.composetemplate.view.ui.components.MoneySaved.StatsList
import com.mibenia.composetemplate.view.ui.components.Post.UI.PostListController
import com.mibenia.composetemplate.view.ui.components.TimeTracker.SoberTimeModal
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Size
import com.mibenia.composetemplate.model.Notion.Page.PostImageGallery.ViewModel.DeprecatedPostIMageListViewModel
import com.mibenia.composetemplate.model.User.ViewModel.CurrentUserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.SoberTimeViewModel
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.utility.random
import com.mibenia.composetemplate.view.ui.Drawer.MainDrawer
import com.mibenia.composetemplate.view.ui.Drawer.Menu.MenuList
import com.mibenia.composetemplate.view.ui.components.Butterfly.ButterflyModal
import com.mibenia.composetemplate.view.ui.components.Caption
import com.mibenia.composetemplate.view.ui.components.Forms.Image.Components.QuoteAndSoberTimeReusable
import com.mibenia.composetemplate.view.ui.components.Journey.JourneySheet.IntroduceJourneysIfNecessary
import com.mibenia.composetemplate.view.ui.components.LargeTitle
import com.mibenia.composetemplate.view.ui.components.Modal.ReusableBottomSheet
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ButterflyModalViewModel
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel
import com.mibenia.composetemplate.view.ui.components.TimeTracker.CurrentBackgroundImage
import com.mibenia.composetemplate.view.ui.components.TimeTracker.SoberTimeBarChart
import com.mibenia.composetemplate.view.ui.components.User.SoberTime.SoberTimeCircleList
import com.mibenia.composetemplate.view.ui.components.VerticalSpacer
import com.mibenia.composetemplate.viewmodel.AppViewModel
import java.util.Date
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The default model is the shared HomeScreenViewModel, so every call made without an argument
 * reads and changes the same stats modal state.
 */
@Composable
fun HomeScreen(navController: NavController, model: HomeScreenViewModel = HomeScreenViewModel.shared) {
    // Used by the post-is-live sheet at the end. Unlike the stats sheet's own state below, it
    // allows the partially expanded position.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)
    val pullRefreshState = rememberPullToRefreshState()
    // The bar chart's height in pixels. SoberTimeHeader's onGloballyPositioned callbacks write it,
    // and the button visibility rule reads it. It stays 0 until the first layout.
    val soberTimeBarChartHeight = remember { mutableStateOf(0) }
    val coroutineScope = rememberCoroutineScope()
    // The content fades as the user pulls. A distanceFraction of 0 gives alpha 1, half the
    // threshold (0.5) gives 0.5, and a pull reaching the threshold (1.0) gives 0. Changes are
    // animated rather than jumped.
    val alpha by animateFloatAsState(
        targetValue = 1 - pullRefreshState.distanceFraction
    )

    // Null until AppViewModel's currentUserViewModel flow emits a user. That null chooses between
    // the feed-only list and the full home list below.
    val userVM = rememberCurrentUserViewModel()
    val listState = rememberLazyListState()

    // Read directly on each recomposition rather than collected as state. It is null when there is
    // no current user, and then neither the butterfly modal nor its effect runs.
    val butterflyVm = UserViewModel.current()?.butterflyViewModel

    // derivedStateOf lets readers recompose only when the offset or index value actually changes,
    // not on every scroll frame.
    val listScrollOffset by remember { derivedStateOf { listState.firstVisibleItemScrollOffset } }
    val firstVisibleIndex by remember { derivedStateOf { listState.firstVisibleItemIndex } }

    // True once the first item has scrolled further than the chart's height, or once any later
    // item is at the top. Example: with a chart height of 300 px, index 0 and offset 320 give
    // true, index 0 and offset 200 give false, and index 1 gives true at any offset. Because
    // soberTimeBarChartHeight is state read inside the derivation, a new measurement updates the
    // result.
    val shouldShowCounselingAndTherapyButton = remember {
        derivedStateOf {
            listScrollOffset > soberTimeBarChartHeight.value || firstVisibleIndex > 0
        }
    }

    MainDrawer(
        drawerContent = { nav, drawerState ->
            MenuList(navController = navController, drawerState = drawerState)
        }
    ) {
        // The stats sheet below is given the same showBottomSheet flag, so the indicator keeps
        // spinning for as long as that flag stays true.
        PullToRefreshBox(
            isRefreshing = model.statsModalViewModel.showBottomSheet.value, onRefresh = {
                coroutineScope.launch {
                    model.statsModalViewModel.refreshStatsModal()
                }
            }, state = pullRefreshState, indicator = {
                CustomIndicator(
                    state = pullRefreshState,
                    isRefreshing = model.statsModalViewModel.showBottomSheet.value,
                    modifier = Modifier.align(Alignment.TopCenter)
                )
            }) {
            // The whole list, header included, takes the pull-driven alpha.
            Box(Modifier.alpha(alpha)) {
                Column {
                    // Passing the height state lets the header report the chart height used by
                    // shouldShowCounselingAndTherapyButton.
                    SoberTimeHeader(state = soberTimeBarChartHeight, model = userVM)
                    Column {
                        LazyColumn(
                            modifier = Modifier,
                            contentPadding = PaddingValues(bottom = 16.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp, alignment = Alignment.Top),
                            state = listState
                        ) {
                            // Without a current user, the list holds a single item: the feed,
                            // sized to the screen. With a user, it holds seven items in a fixed
                            // order, two of which are 8-unit spacers.
                            if (userVM == null) {
                                item {
                                    OldHomeView(navController)
                                }
                            } else {
                                item {
                                    AnnouncementsSVC(navController)
                                }
                                item {
                                    VerticalSpacer(8)
                                }
                                item {
                                    GroupEventCarousel(
                                        userViewModel = userVM
                                    )
                                }
                                item {
                                    VerticalSpacer(8)
                                }

                                item {
                                    MindfulMomentsView(user = userVM)
                                }

                                item {
                                    VideoOrAudioView(userVM)
                                }

                                item {
                                    AsyncLinksList()
                                }
                            }
                        }
                    }
                }
            }


            // Placed inside the PullToRefreshBox so that it floats over the list at the bottom
            // centre, padded 80 dp on every side. It slides in and out as
            // shouldShowCounselingAndTherapyButton changes.
            AnimatedVisibility(
                modifier = Modifier.align(Alignment.BottomCenter).padding(80.dp),
                visible = shouldShowCounselingAndTherapyButton.value
            ) {
                TherapyAndCounselingButton(controller = navController)
            }
        }

        // A separate sheet state for the stats sheet, which only ever opens fully expanded.
        val sheetState2 = rememberModalBottomSheetState(
            skipPartiallyExpanded = true
        )
        // Opens and closes from the same statsModalViewModel whose flag drives the refresh
        // indicator.
        ReusableBottomSheet(
            modalViewModel = model.statsModalViewModel, sheetState = sheetState2, content = {
                ScrollingSheetInterior(navController = navController)
            }
        )
    }

    butterflyVm?.let {
        ButterflyModal(viewModel = it)
    }

    // Re-runs whenever today's comments or the butterfly list size change. It shows the shared
    // butterfly sheet after 500 ms, but only when a butterfly view model exists, its list is
    // non-null and non-empty, and lastSeenCount differs from the number of recipients. Example: 3
    // recipients with lastSeenCount 3 stops it, while lastSeenCount 2 lets it show. If a key
    // changes during the delay, the pending wait is cancelled and restarted.
    LaunchedEffect(UserViewModel.current()?.todaysComments, butterflyVm?.list?.size) {
        val vm = butterflyVm ?: return@LaunchedEffect
        val list = vm.list ?: return@LaunchedEffect
        if (list.isEmpty()) return@LaunchedEffect
        if (vm.lastSeenCount.value == vm.recipients.value.size) return@LaunchedEffect
        delay(500)
        ButterflyModalViewModel.shared.showSheet()
    }

    IntroduceJourneysIfNecessary()

    // The shared post-is-live view model is cast to ModalViewModel for ReusableBottomSheet.
    ReusableBottomSheet(
        modalViewModel = AppViewModel.shared.postIsLiveModalViewModel as ModalViewModel,
        sheetState = sheetState,
        content = {
            PostIsLiveSheetInterior()
        })

    // A resource tapped in the lists above opens its sheet here.
    InstructionsSheet(navController)


    // Runs once each time the screen enters composition. It calls onAppear on the shared image
    // list view model, whose pages supply the first image that SoberTimeHeader draws as its
    // backdrop.
    LaunchedEffect(Unit) {
        DeprecatedPostIMageListViewModel.shared.onAppear()
    }
}

/**
 * Collects AppViewModel's shared currentUserViewModel flow, so every new emission recomposes the
 * caller. It returns the latest value, which is null when there is no user.
 */
@Composable
fun rememberCurrentUserViewModel(): CurrentUserViewModel? {
    val model by AppViewModel.shared.currentUserViewModel.collectAsState()
    return model
}

/**
 * Emits two columns into the caller's Column. The first is a fixed 70 dp header with a faded image
 * and the sober-time circles. The second starts with its own 70 dp spacer before the bar chart, so
 * the chart begins 140 dp below the header's top. When model is null, both the circles and the
 * chart get a SoberTimeViewModel built on a random date.
 */
@Composable
private fun SoberTimeHeader(state: MutableState<Int>, model: CurrentUserViewModel? = null) {

    Column(
        modifier = Modifier.height(70.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            Modifier.background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.TopStart,
        ) {

            // Loads the first image of the first page, or null when no pages have loaded yet. The
            // image is requested at 1000 by 1000 px, cropped to full width and drawn at 10%
            // opacity behind the circles.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(DeprecatedPostIMageListViewModel.shared.pages.firstOrNull()?.images?.firstOrNull())
                    .size(Size(1000, 1000)).build(),
                "test",
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxWidth().alpha(0.1f)
            )

            if (model != null) {
                Column(Modifier.align(Alignment.Center)) {
                    // Use provided sober time if current user has it
                    SoberTimeCircleList(model.soberTimeViewModel, false)
                }
            } else {
                Column(Modifier.align(Alignment.Center)) {
                    // Placeholder random date while real data loads
                    SoberTimeCircleList(SoberTimeViewModel(Date().random()), false)
                }
            }
        }
    }
    Column {
        VerticalSpacer(70)
        // Both branches report the chart's measured height into state on every layout pass, which
        // keeps the button threshold in step with the chart's real size.
        model?.soberTimeViewModel?.let {
            SoberTimeBarChart(
                viewModel = it,
                count = 2,
                modifier = Modifier.onGloballyPositioned { coordinates ->

                    state.value = coordinates.size.height
                }
            )
        } ?: SoberTimeBarChart(
            viewModel = SoberTimeViewModel(Date().random()),
            count = 2,
            modifier = Modifier.onGloballyPositioned { coordinates ->

                state.value = coordinates.size.height
            }

        )
    }

}

/**
 * Draws a full-size background image with a title and caption at the top. When showQuote is true,
 * it also shows the quote block at the bottom. A null title or subtitle falls back to fixed text.
 * The modifier is applied only to the background image, not to the outer box.
 */
@Composable
fun Backdrop(
    title: String? = null,
    subtitle: String? = null,
    showQuote: Boolean = true,
    modifier: Modifier = Modifier
) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CurrentBackgroundImage(modifier = modifier)
        Column(
            modifier = Modifier.padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            LargeTitle(text = title ?: "Sober Sidekick")
            Caption(text = subtitle ?: "You're Never Alone")
            // Weight 1 takes all remaining height in the column, which pushes the quote to the
            // bottom edge.
            Spacer(modifier = Modifier.weight(1.0f))
            if (showQuote) {
                QuoteAndSoberTimeReusable()
            }
        }
    }
}


/**
 * A 50 dp box holding a 40 dp indeterminate spinner at its top start.
 */
@Composable
fun CustomPullToRefreshIndicator() {
    Box(
        modifier = Modifier.size(50.dp),
        contentAlignment = Alignment.TopStart
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(40.dp)
        )
    }
}

/**
 * The pullToRefreshIndicator modifier sizes and places the container from the state's pull
 * distance and the given threshold. Inside it, the content crossfades over 200 ms between the
 * custom spinner while refreshing and nothing otherwise.
 */
@Composable
fun CustomIndicator(
    state: PullToRefreshState,
    isRefreshing: Boolean,
    modifier: Modifier = Modifier,
    containerColor: Color = PullToRefreshDefaults.containerColor,
    indicatorColor: Color = PullToRefreshDefaults.indicatorColor,
    positionalThreshold: Dp = PullToRefreshDefaults.PositionalThreshold,
) {
    Box(
        modifier = modifier.pullToRefreshIndicator(
            state = state,
            isRefreshing = isRefreshing,
            threshold = positionalThreshold,
            containerColor = containerColor,
        ),
        contentAlignment = Alignment.Center,
    ) {
        Crossfade(targetState = isRefreshing, animationSpec = tween(durationMillis = 200)) {
            if (it) {
                CustomPullToRefreshIndicator()
            }
        }
    }
}

// The feed (all posts or following only), held to the screen's height inside the home list.
@Composable
private fun OldHomeView(navController: NavController) {
    // Uses the screen height in dp as a bounded height for the nested post list, because a lazy
    // list placed inside the outer LazyColumn needs one. The post list gets its own fresh list
    // state, separate from the home list's listState.
    Box(Modifier.height(LocalConfiguration.current.screenHeightDp.dp)) {
        PostListController(navController = navController, listState = rememberLazyListState())
    }
}

// The community's posts, first on the signed-in home.
@Composable
private fun AnnouncementsSVC(navController: NavController) = OldHomeView(navController)

// Group meetings from the unlocked resources.
@Composable
private fun GroupEventCarousel(userViewModel: CurrentUserViewModel) {
    // Shows the meeting resource list inside a Column.
    Column { MeetingResourceList() }
}

// The user's feelings chart.
@Composable
private fun MindfulMomentsView(user: CurrentUserViewModel) = FeelingChart(user.feelingListViewModel)

@Composable
private fun VideoOrAudioView(userViewModel: CurrentUserViewModel) {
    // Shows the video resource list inside a Column.
    Column { VideoResourceList() }
}

@Composable
private fun AsyncLinksList() {
    // Shows the web resource list inside a Column.
    Column { WebResourceList() }
}

// The stats sheet opened by pulling down: money saved, members supported and the sober-time chart.
@Composable
private fun ScrollingSheetInterior(navController: NavController) {
    Column {
        StatsList()
        // The sober-time modal is added only when the current user has a sober-time view model.
        // Otherwise the sheet shows the stats list alone.
        UserViewModel.current()?.soberTimeViewModel?.let { SoberTimeModal(it, navController) }
    }
}

@Composable
private fun PostIsLiveSheetInterior() = ComposableSingletonsHomeScreenKt.`lambda-2`()
