package com.mibenia.composetemplate.model.Notion.Database.ViewModel

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.mibenia.composetemplate.model.Notion.Page.Journey.JourneyModel
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.SubJourneyModel
import com.mibenia.composetemplate.view.ui.components.Journey.JourneyModalViewModel.ActionJourneyModalViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MasterJourneyViewmodel: ViewModel() {
    companion object {
        /**
         * Built directly, not through a ViewModelProvider, so all callers share this one instance.
         */
        val shared = MasterJourneyViewmodel()
    }
    val everyoneJourneys = journeyDatabaseForType(JourneyType.sharedToEveryone)
    val personalJourneys = journeyDatabaseForType(JourneyType.phi)
    val journeyActionViewModel = ActionJourneyModalViewModel.default
    /**
     * Only setSubjourney writes this, on Main; currentSubJourney exposes it read-only.
     */
    private val _subJourneyModel = mutableStateOf<SubJourneyModel?>(null)
    val currentSubJourney: SubJourneyModel?
        get() = _subJourneyModel.value
    val selectedSuperJourney = mutableStateOf<JourneyModel?>(null)

    fun continueButtonTapped(journeyState: JourneyState, pagerState: PagerState) {
        println("Journey state is: $journeyState")

        // Set before launching because the index lookup below matches pages by this value's id.
        selectedSuperJourney.value = journeyState.firstIncompleteJourney

        viewModelScope.launch(Dispatchers.Main) {
            // Check if there is a first incomplete journey
            val firstIncompleteJourney = journeyState.firstIncompleteJourney
            if (firstIncompleteJourney != null) {
                // Find the index of the page containing the first incomplete journey
                val index = journeyState.allJourneys.indexOfFirst { it.id == selectedSuperJourney.value?.id }
                println("Incomplete journey found. Scrolling to the page with index: $index")
                pagerState.scrollToPage(index)
            } else {
                // If no incomplete journey found, scroll to the last page
                println("No incomplete journey found.")

                // Five pages give lastIndex 4; zero pages give -1, which the check skips.
                val lastIndex = pagerState.pageCount - 1
                println("Scrolling to the last page with index: $lastIndex")

                if (lastIndex > 0) { // Only scroll when there is more than one page
                    pagerState.scrollToPage(lastIndex) // Scroll to the last page
                }
            }
        }
        // Runs apart from the scroll coroutine, so their order is not fixed.
        viewModelScope.launch(Dispatchers.IO) {
            if (journeyState.firstIncompleteJourney != null) {
                getNextSubjourney(journeyState.firstIncompleteJourney)
            }
        }
        println("Set super journey to ${journeyState.firstIncompleteJourney?.title}")
    }

    /**
     * If no subjourney is incomplete, currentSubJourney keeps its old value; the completion check
     * still runs.
     */
    fun getNextSubjourney(journey: JourneyModel) {
        println("Getting first incomplete subjourney for journey: ${journey.title}")
        val firstIncompleteSubjourney = journey.viewModel().firstIncompleteSubjourney()

        println("First incomplete subjourney: $firstIncompleteSubjourney")
        if (firstIncompleteSubjourney != null) {
            println("Setting subjourney: $firstIncompleteSubjourney")
            setSubjourney(firstIncompleteSubjourney)
        }
        journey.viewModel().checkAndMarkJourneyComplete()
    }
    // Sets the subjourney in action view to the given subjourney
    fun setSubjourney(subJourney: SubJourneyModel) {
        viewModelScope.launch {
            // State is written on Main, the local value before the action view model.
            withContext(Dispatchers.Main) {
                println("Setting _subJourneyModel to $subJourney")
                _subJourneyModel.value = subJourney
                println("_subJourneyModel is now set to ${_subJourneyModel.value}")

                println("Calling journeyActionViewModel.setSubJourneyModel with $subJourney")
                journeyActionViewModel.setSubJourneyModel(subJourney)
                println("Called journeyActionViewModel.setSubJourneyModel")
            }
        }
    }
}
