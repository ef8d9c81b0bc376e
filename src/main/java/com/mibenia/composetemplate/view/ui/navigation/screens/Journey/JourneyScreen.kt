/*
 * Builds the journey screen: a backdrop with a Continue button, back and list buttons, and a lazy
 * list of the steps of one journey, followed by an action sheet. JourneyScreen picks the journey
 * to show, the selected one from JourneyScreenViewModel or else the first incomplete one from the
 * shared master state, and loads its sub-journeys off the main thread. It filters and sorts them
 * and hands them to SubjourneyList, which lays out custom content, a header, the steps and a
 * footer in that order. The screen view model's selectedJourney and isExpanded values drive
 * scrolling, the border width and which rows are shown.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.Journey

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.lazy.LazyItemScope
import com.mibenia.composetemplate.view.ui.Notion.Journey.SubJourneyCard
import com.mibenia.composetemplate.view.ui.components.Bold
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.mibenia.composetemplate.model.Notion.Database.ViewModel.MasterJourneyViewmodel
import com.mibenia.composetemplate.model.Notion.Database.ViewModel.SubJourneyDatabase
import com.mibenia.composetemplate.model.Notion.Database.ViewModel.rememberSuperJourneyState
import com.mibenia.composetemplate.model.Notion.Database.ViewModel.rememberViewModel
import com.mibenia.composetemplate.model.Notion.Page.Journey.JourneyModel
import com.mibenia.composetemplate.model.Notion.Page.Journey.ViewModel.rememberNextJourneyToComplete
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.SubJourneyModel
import com.mibenia.composetemplate.view.ui.components.Button.CustomButton
import com.mibenia.composetemplate.view.ui.components.BackButton
import com.mibenia.composetemplate.view.ui.components.VerticalSpacer
import com.mibenia.composetemplate.view.ui.components.Journey.JourneyModalViewModel.ActionJourneyModalViewModel
import com.mibenia.composetemplate.view.ui.components.Journey.JourneySheet.JourneyActionSheet
import com.mibenia.composetemplate.view.ui.navigation.popBackOnMainThread
import com.mibenia.composetemplate.view.ui.navigation.navigateOnMainThread
import com.mibenia.composetemplate.view.ui.navigation.screens.home.Backdrop

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun JourneyBackdrop(navController: NavController, viewModel: JourneyScreenViewModel = JourneyScreenViewModel.shared, modifier: Modifier = Modifier, onContinueButtonTapped: () -> Unit = {}, content: @Composable () -> Unit) {
    // The bottom button calls onContinueButtonTapped before viewModel.continueJourneyTapped, so
    // whatever the caller sets in its callback is already in place when the view model reacts.
    Scaffold (
        bottomBar =  {
            CustomButton(
                "Continue Journey",
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                onClick = {
                    onContinueButtonTapped()
                    viewModel.continueJourneyTapped()
                }
            )
        }
    ){
        // Box draws children in order, so content sits over the backdrop and both buttons are
        // drawn last to stay on top of everything.
        Box (
            contentAlignment = Alignment.TopStart
        ) {
            Backdrop(
                title = "My Comeback Story",
                subtitle = "Sober Sidekick",
                modifier =  modifier
            )
            content()
            val backButtonModifier = Modifier
                .align(Alignment.TopStart)

            BackButton(
                backButtonModifier,
                onBackButtonClicked = {
                    popBackOnMainThread(navController)
                }
            )

            // Opens the "journeyDatabaseList" route from the top-right corner.
            IconButton (
                onClick = {
                    navigateOnMainThread(navController, "journeyDatabaseList")
                },
                modifier = Modifier.align(Alignment.TopEnd),
                content = ComposableSingletonsJourneyScreenKt1
            )
        }
    }
}


@Composable
fun rememberSubJourneyList(model: JourneyModel?): SubJourneyDatabase? {
    // Keep a reference to the latest model passed to this function
    val currentModel = rememberUpdatedState(model)

    // produceState will run the block in a coroutine scope tied to its lifecycle
    val loadedSubJourney: SubJourneyDatabase? by produceState<SubJourneyDatabase?>(
        initialValue = null,
        model
    ) {
        // Run the I/O operation on the IO dispatcher
        value = withContext(Dispatchers.IO) {
            // Reads the updated state rather than the captured parameter, so the load uses the
            // latest model. produceState restarts whenever model changes, and a null model yields
            // null without loading.
            loadSubJourneyDatabase(currentModel.value)
        }
    }

    // Null until the first load finishes; after a model change the previous journey's list stays
    // in place until the new load completes.
    return loadedSubJourney
}


@Composable
fun JourneyScreen(navController: NavController, viewModel : JourneyScreenViewModel = JourneyScreenViewModel.shared){
    val lazyListState = rememberLazyListState()

    val configuration = LocalConfiguration.current
    val screenHeight = configuration.screenHeightDp

    // Half the screen height in dp, truncated, e.g. 801 dp gives 400.
    val halfScreenHeight = (screenHeight * 0.5).toInt()

    val masterJourneyModel = MasterJourneyViewmodel.shared.everyoneJourneys.rememberSuperJourneyState()

    val firstIncompleteJourney = masterJourneyModel.firstIncompleteJourney

    // Null when every journey is complete; the next-step lookup below then has no view model to
    // work from.
    val firstIncompleteJourneyViewModel = firstIncompleteJourney?.rememberViewModel()

    val selected_journey = viewModel.selectedJourney.value

    // A selected journey wins; otherwise the first incomplete one is shown, and with neither,
    // journeyModel is null and no steps load.
    var journeyModel = selected_journey ?: masterJourneyModel.firstIncompleteJourney


    val subJourneyList = rememberSubJourneyList(journeyModel)
    // Stays null while loading, which is how the footer knows to show its loading row.
    val filteredSubjourneyList = subJourneyList?.rememberFilterAndSortSubJourneys()

    val modalViewModel = ActionJourneyModalViewModel.default
    // State holding the next sub-journey to complete
    val nextSubJourneyToCompleteState = rememberNextJourneyToComplete(firstIncompleteJourneyViewModel)

    // Scroll to the relevant item when the selected journey changes
    LaunchedEffect(selected_journey) {
        // Same value as the effect's key at launch, read again from the view model.
        val selected = viewModel.selectedJourney.value
        if (selected != null) {
            val completedIndex = masterJourneyModel.completedJourneys.indexOfFirst { it.id == selected.id }
            // E.g. a selection that is the third completed journey (index 2) scrolls to item 3; a
            // journey that is not in the completed list gives -1 and falls through.
            if (completedIndex >= 0) {
                // offset by one for the leading item
                lazyListState.animateScrollToItem(completedIndex + 1)
            } else {
                val firstIncomplete = masterJourneyModel.firstIncompleteJourney?.id
                // Only the first incomplete journey scrolls to the top; any other incomplete
                // selection leaves the scroll position unchanged.
                if (firstIncomplete == selected.id) {
                    lazyListState.animateScrollToItem(0)
                }
            }
        }
    }

    // Log on selected journey change
    LaunchedEffect(selected_journey) {
        // Runs once per change of selected_journey, including the first composition.
        println("selected journey changed to ${viewModel.selectedJourney.value?.title}")
    }

    // animate a width according to the expanded state
    val borderWidthDp = if (viewModel.isExpanded.value) 0.dp else 3.dp
    animateDpAsState(targetValue = borderWidthDp)
    // Continue stores the next sub-journey in the shared modal view model and then selects the
    // first incomplete journey, which restarts both selection effects above.
    JourneyBackdrop(navController,
        onContinueButtonTapped =  {

            println("next subjourney value is ${nextSubJourneyToCompleteState?.value.toString()}")

            modalViewModel.subJourneyModel = nextSubJourneyToCompleteState?.value

            viewModel.selectedJourney.value = masterJourneyModel.firstIncompleteJourney

        }
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .animateContentSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Leaves 50 units of space above the list, below the back and list buttons.
            VerticalSpacer(50)
            Column (
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                SubjourneyList(
                    filteredSubjourneyList,
                    navController,
                    viewModel,
                    content = {
                        journeyScreenSubjourneyContent(
                            viewModel,
                            masterJourneyModel,
                            halfScreenHeight,
                            lazyListState
                        )
                    }
                )
            }
        }
    }

    // Placed after the backdrop so the sheet composes above the screen.
    JourneyActionSheet(navController = navController)
}

@Composable
fun SubjourneyList(
    subjourneys: List<SubJourneyModel>?,
    navController: NavController,
    viewModel: JourneyScreenViewModel,
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    content: @Composable () -> Unit = {}
){
    // Item order is fixed: content at index 0, header at 1, steps from 2, footer last.
    LazyColumn(
        modifier = modifier,
        state = state
    ) {
        item {
            content()
        }

        item {
            subjourneyListHeader(
                subjourneys = subjourneys
            )
        }

        // Null and empty lists both skip the step rows, while the header and footer are still
        // shown.
        if (!subjourneys.isNullOrEmpty()){
            // Only show the items when not expanded
            if (!viewModel.isExpanded.value) {
                items(
                    count = subjourneys.size,
                    key = { index -> subjourneys[index].id }
                ) { index ->
                    subjourneyItem(subjourneys[index], navController)
                }
            }
        }

        item {
            subjourneyListFooter(
                subjourneys = subjourneys,
                model = viewModel
            )
        }


    }
}

// The sub-journeys of a journey; null while there is no journey.
fun loadSubJourneyDatabase(model: JourneyModel?): SubJourneyDatabase? = model?.subJourneyList()

@Composable
fun LazyItemScope.subjourneyListHeader(subjourneys: List<SubJourneyModel>?) {
    // A null list, while loading or with no journey, reads "Steps (0)".
    Bold(text = "Steps (${subjourneys?.size ?: 0})", modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
}

@Composable
fun LazyItemScope.subjourneyItem(subjourney: SubJourneyModel, navController: NavController) {
    // Fixed padding of 16 horizontally and 4 vertically separates the cards.
    SubJourneyCard(subJourneyModel = subjourney, modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp), navController = navController)
}

// Loading while the list is not there yet; room under the last step for the Continue button.
@Composable
fun LazyItemScope.subjourneyListFooter(subjourneys: List<SubJourneyModel>?, model: JourneyScreenViewModel) {
    Column {
        // Only null counts as loading; an empty list hides this row.
        AnimatedVisibility(visible = subjourneys == null, content = ComposableSingletonsJourneyScreenKt2)
        // Hidden while expanded, the same condition that hides the step rows.
        AnimatedVisibility(visible = !model.isExpanded.value, content = ComposableSingletonsJourneyScreenKt4)
    }
}
