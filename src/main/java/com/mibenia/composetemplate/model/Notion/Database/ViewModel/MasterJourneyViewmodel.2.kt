package com.mibenia.composetemplate.model.Notion.Database.ViewModel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.viewModelScope
import com.mibenia.composetemplate.model.Notion.Page.Journey.JourneyModel
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.ViewModel.rememberTotalUserCompletionState
import com.mibenia.composetemplate.model.User.ViewModel.CurrentUserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Strips every hyphen so ids written with or without dashes compare equal, e.g. "ab-12-cd" becomes
 * "ab12cd".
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
    // Used only as an effect key, so a change in the completion count recomputes the journey
    // lists.
    val completionListSize = progress.value.first
    val user = UserViewModel.current()
    val currentUser = CurrentUserViewModel.current()
    // Any change to these keys cancels the running pass and starts a new one.
    LaunchedEffect(currentUser, this, pages, completionListSize, currentUser?.completedSuperJourneys) {
        println("LaunchedEffect triggered with currentUser: $currentUser, pages: ${pages.size}, completionListSize: $completionListSize, completedSuperJourneys: ${currentUser?.completedSuperJourneys}")
        withContext(Dispatchers.IO) {
            val userQualifiers = user?.qualifierList?.userQualifiers?.value?.map {
                it.id.replace("-", "")
            } ?: emptyList()
            println("User Qualifiers: $userQualifiers")
            // Only logs each journey's qualifiers; every journey is kept here.
            val updatedJourneyList = this@rememberSuperJourneyState.pages.filter { journey ->
                println("Provider: ${journey.name}, Qualifiers: ${journey.qualifiers?.map { it }}")
                true
            }
            qualifiedJourneys.value = updatedJourneyList

            val completedJourneyList = updatedJourneyList.filter { journey ->
                println("this is the updated journey list")
                println(updatedJourneyList.map { it.id })
                println(currentUser?.completedSuperJourneys)
                println(currentUser?.completedSuperJourneys)
                // Both sides lose their dashes before comparing; a null user or list counts as not
                // completed.
                currentUser?.completedSuperJourneys?.map {
                    it.removeDashes()
                }?.contains(
                    journey.id.toString().removeDashes()
                ) == true
            }

            // With a null user or list the comparison yields null, not false, so no journey is
            // picked as incomplete.
            val firstIncomplete = updatedJourneyList.firstOrNull { journey ->
                currentUser?.completedSuperJourneys?.map { it.removeDashes() }?.contains(journey.id.toString().removeDashes()) == false
            }

            println("Completed journeys: ${completedJourneyList.map { it.id.replace("-", "") }}")
            println("First incomplete journey: ${firstIncomplete?.id}")


            // Completed and first-incomplete results are published together on the main thread.
            withContext(Dispatchers.Main) {
                completedJourneys.value = completedJourneyList
                firstIncompleteJourney.value = firstIncomplete
            }
        }

    }

    // Reruns the fetch whenever the user's qualifier list changes.
    LaunchedEffect(user?.qualifierList?.userQualifiers?.value) {
        withContext(Dispatchers.IO) {
            safeFetchListInBackground { result ->
                println("Collected pages for journey: ${result.size}")

                val userQualifiers = user?.qualifierList?.userQualifiers?.value?.map {
                    it.id.replace("-", "")
                } ?: emptyList()

                println("User Qualifiers: $userQualifiers")

                val updatedJourneyList = this@rememberSuperJourneyState.pages.filter { journey ->
                    println("Provider: ${journey.name}, Qualifiers: ${journey.qualifiers?.map { it }}")
                    // A journey stays only if it shares at least one qualifier with the user; null
                    // qualifiers or no user qualifiers exclude it.
                    journey.qualifiers?.any { qualifier -> qualifier in userQualifiers } == true
                }

                qualifiedJourneys.value = updatedJourneyList

                val completedJourneyList = updatedJourneyList.filter { page: JourneyModel ->
                    currentUser?.completedSuperJourneys?.contains(page.id) == true
                }

                println("Completed journeys: ${completedJourneyList.map { it.id }}")

                val firstIncomplete = updatedJourneyList.firstOrNull { journey ->
                    currentUser?.completedSuperJourneys?.contains(journey.id.removeDashes()) == false
                }
                println("First incomplete journey: ${firstIncomplete?.id}")
                // Results are written back through the database's viewModelScope on the main
                // thread.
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
    LaunchedEffect(firstIncompleteJourney) {
        withContext(Dispatchers.IO) {
            firstIncompleteJourney.value?.viewModel()?.completedSubJourneyProgress
        }
    }

    // Reading each .value here subscribes the caller, so later writes recompose it with the new
    // lists.
    return JourneyState(
        firstIncompleteJourney = firstIncompleteJourney.value,
        completedJourneys = completedJourneys.value,
        qualifiedJourneys = qualifiedJourneys.value
    )
}
