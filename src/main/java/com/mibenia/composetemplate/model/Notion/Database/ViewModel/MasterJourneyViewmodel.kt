/*
 * Drives the journey screen: a shared view model holds the selected journey and the current
 * subjourney, and a composable works out the user's journey list. rememberSuperJourneyState keeps
 * the database pages that share a qualifier with the user, splits them into completed journeys and
 * the first incomplete one by comparing ids with dashes removed, and returns a JourneyState.
 * continueButtonTapped takes that state, selects the first incomplete journey and scrolls a pager
 * on the main thread. In parallel, on IO, it picks that journey's first incomplete subjourney.
 * setSubjourney writes the subjourney on the main thread, both to this model's state and to the
 * action modal's view model.
 */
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.ViewModel.rememberTotalUserCompletionState
import com.mibenia.composetemplate.model.User.ViewModel.CurrentUserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current

class MasterJourneyViewmodel: ViewModel() {
    companion object {
        /**
         * A single instance built directly, not through a ViewModelProvider, so every caller that
         * uses it shares its state.
         */
        val shared = MasterJourneyViewmodel()
    }
    /**
     * Both databases are built once, when the model is constructed; the auth type gets no field
     * here.
     */
    val everyoneJourneys = journeyDatabaseForType(JourneyType.sharedToEveryone)
    val personalJourneys = journeyDatabaseForType(JourneyType.phi)
    /**
     * Shared reference, so setSubjourney's write is visible to whoever reads the modal's default
     * view model.
     */
    val journeyActionViewModel = ActionJourneyModalViewModel.default
    /**
     * Writable only through setSubjourney; reading currentSubJourney during composition subscribes
     * the caller to changes.
     */
    private val _subJourneyModel = mutableStateOf<SubJourneyModel?>(null)
    val currentSubJourney: SubJourneyModel?
        get() = _subJourneyModel.value
    val selectedSuperJourney = mutableStateOf<JourneyModel?>(null)

    fun continueButtonTapped(journeyState: JourneyState, pagerState: PagerState) {
        println("Journey state is: $journeyState")

        // Set synchronously before either coroutine starts, so the selection shows at once; it
        // becomes null when every qualified journey is complete.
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

                // Example: pageCount 4 gives lastIndex 3, and a single page gives 0, so no scroll
                // happens.
                val lastIndex = pagerState.pageCount - 1
                println("Scrolling to the last page with index: $lastIndex")

                if (lastIndex > 0) { // Only scroll when there is more than one page
                    pagerState.scrollToPage(lastIndex) // Scroll to the last page
                }
            }
        }
        // Runs independently of the Main coroutine above; nothing orders the scroll against the
        // subjourney lookup.
        viewModelScope.launch(Dispatchers.IO) {
            if (journeyState.firstIncompleteJourney != null) {
                getNextSubjourney(journeyState.firstIncompleteJourney)
            }
        }
        println("Set super journey to ${journeyState.firstIncompleteJourney?.title}")
    }

    fun getNextSubjourney(journey: JourneyModel) {
        println("Getting first incomplete subjourney for journey: ${journey.title}")
        // The subjourney is only replaced when one is found; otherwise the previous
        // currentSubJourney stays as it is.
        val firstIncompleteSubjourney = journey.viewModel().firstIncompleteSubjourney()

        println("First incomplete subjourney: $firstIncompleteSubjourney")
        if (firstIncompleteSubjourney != null) {
            println("Setting subjourney: $firstIncompleteSubjourney")
            setSubjourney(firstIncompleteSubjourney)
        }
        // Runs whether or not an incomplete subjourney was found.
        journey.viewModel().checkAndMarkJourneyComplete()
    }
    // Sets the subjourney in action view to the given subjourney
    fun setSubjourney(subJourney: SubJourneyModel) {
        // State writes are moved to the main thread because getNextSubjourney is called from an IO
        // coroutine.
        viewModelScope.launch {
            withContext(Dispatchers.Main) {
                println("Setting _subJourneyModel to $subJourney")
                _subJourneyModel.value = subJourney
                println("_subJourneyModel is now set to ${_subJourneyModel.value}")

                println("Calling journeyActionViewModel.setSubJourneyModel with $subJourney")
                journeyActionViewModel.subJourneyModel = subJourney
                println("Called journeyActionViewModel.setSubJourneyModel")
            }
        }
    }
}

/**
 * Lets dashed and undashed forms of the same id compare equal, e.g. "ab-cd" becomes "abcd".
 */
fun String.removeDashes(): String {
    return this.replace("-", "")
}

@Composable
fun DatabaseViewModel.Type.JourneyDatabase.rememberSuperJourneyState(): JourneyState {
    val firstIncompleteJourney = remember { mutableStateOf<JourneyModel?>(null) }
    val completedJourneys = remember { mutableStateOf<List<JourneyModel>>(emptyList()) }
    val qualifiedJourneys = remember { mutableStateOf<List<JourneyModel>>(emptyList()) }

    val progress = rememberTotalUserCompletionState()
    val completionListSize = progress.value.first
    val user = UserViewModel.current()
    val currentUser = CurrentUserViewModel.current()
    // Restarts whenever the user, the database, its pages, the completion count or the completed
    // list changes; reading progress here ties recomputation to completion progress.
    LaunchedEffect(currentUser, this, pages, completionListSize, currentUser?.completedSuperJourneys) {
        println("LaunchedEffect triggered with currentUser: $currentUser, pages: ${pages.size}, completionListSize: $completionListSize, completedSuperJourneys: ${currentUser?.completedSuperJourneys}")
        withContext(Dispatchers.IO) {
            // User qualifier ids lose their dashes, but journey qualifiers are compared as stored,
            // so those only match when they are stored without dashes.
            val userQualifiers = user?.qualifierList?.userQualifiers?.value?.map {
                it.id.replace("-", "")
            } ?: emptyList()
            println("User Qualifiers: $userQualifiers")
            // Keeps the journeys that share at least one qualifier with the user.
            val updatedJourneyList = this@rememberSuperJourneyState.pages.filter { journey ->
                println("Provider: ${journey.name}, Qualifiers: ${journey.qualifiers?.map { it }}")
                // `== true` drops journeys whose qualifier list is null. Example: user qualifiers
                // ["a1"] keep a journey with ["b2","a1"].
                journey.qualifiers?.any { qualifier -> qualifier in userQualifiers } == true
            }
            qualifiedJourneys.value = updatedJourneyList

            val completedJourneyList = updatedJourneyList.filter { journey ->
                println("this is the updated journey list")
                println(updatedJourneyList.map { it.id })
                println(currentUser?.completedSuperJourneys)
                println(currentUser?.completedSuperJourneys)
                currentUser?.completedSuperJourneys?.map {
                    it.removeDashes()
                }?.contains(
                    journey.id.toString().removeDashes()
                ) == true
            }

            // `== false` needs a non-null completed list; with no user, the chain is null and no
            // journey is picked. Example: qualified [A,B,C] with completed [A] gives B.
            val firstIncomplete = updatedJourneyList.firstOrNull { journey ->
                currentUser?.completedSuperJourneys?.map { it.removeDashes() }?.contains(journey.id.toString().removeDashes()) == false
            }

            println("Completed journeys: ${completedJourneyList.map { it.id.replace("-", "") }}")
            println("First incomplete journey: ${firstIncomplete?.id}")


            // Both lists are published together on the main thread, after allJourneys was already
            // updated above.
            withContext(Dispatchers.Main) {
                completedJourneys.value = completedJourneyList
                firstIncompleteJourney.value = firstIncomplete
            }
        }

    }

    // Keyed only on the user's qualifier list. The user and currentUser values used inside are the
    // ones captured when this effect started.
    LaunchedEffect(user?.qualifierList?.userQualifiers?.value) {
        withContext(Dispatchers.IO) {
            safeFetchListInBackground { result ->
                println("Collected pages for journey: ${result.size}")

                val userQualifiers = user?.qualifierList?.userQualifiers?.value?.map {
                    it.id.replace("-", "")
                } ?: emptyList()

                println("User Qualifiers: $userQualifiers")

                // The callback uses result only for its size and recomputes from pages, with the
                // same rules as the first effect.
                val updatedJourneyList = this@rememberSuperJourneyState.pages.filter { journey ->
                    println("Provider: ${journey.name}, Qualifiers: ${journey.qualifiers?.map { it }}")
                    journey.qualifiers?.any { qualifier -> qualifier in userQualifiers } == true
                }

                qualifiedJourneys.value = updatedJourneyList

                val completedJourneyList = updatedJourneyList.filter { page: JourneyModel ->
                    currentUser?.completedSuperJourneys?.map { it.removeDashes() }?.contains(page.id.removeDashes()) == true
                }

                println("Completed journeys: ${completedJourneyList.map { it.id }}")

                val firstIncomplete = updatedJourneyList.firstOrNull { journey ->
                    currentUser?.completedSuperJourneys?.map { it.removeDashes() }?.contains(journey.id.removeDashes()) == false
                }
                println("First incomplete journey: ${firstIncomplete?.id}")
                // Launched on the database's viewModelScope, not the effect's scope, so this write
                // is not cancelled when the effect restarts or leaves composition.
                this@rememberSuperJourneyState.viewModelScope.launch {

                    withContext(Dispatchers.Main) {
                        completedJourneys.value = completedJourneyList
                        firstIncompleteJourney.value = firstIncomplete
                    }
                }
            }
        }

    }


    // Reads the progress of the first incomplete journey's view model off the main thread.
    LaunchedEffect(firstIncompleteJourney.value) {
        // Keyed on the first incomplete journey, so the read repeats each time the effects above
        // pick a different one.
        withContext(Dispatchers.IO) {
            firstIncompleteJourney.value?.viewModel()?.completedSubJourneyProgress
        }
    }

    return JourneyState(
        firstIncompleteJourney = firstIncompleteJourney.value,
        completedJourneys = completedJourneys.value,
        allJourneys = qualifiedJourneys.value
    )
}
