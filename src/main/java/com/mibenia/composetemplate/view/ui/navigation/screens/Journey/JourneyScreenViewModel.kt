/*
 * Compose-observable Journey screen state, an expansion flag and the chosen JourneyModel, reached
 * through shared instances held in the companion.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.Journey

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

import com.mibenia.composetemplate.model.Notion.Page.Journey.JourneyModel

open class JourneyScreenViewModel : ViewModel() {
    companion object {
        val shared = JourneyScreenViewModel()
        val onboardingJourneyViewModel = OnboardingScreenViewModel()
    }
    open val isExpanded = mutableStateOf(false)
    val selectedJourney = mutableStateOf<JourneyModel?>(null)

    /**
     * Collapses the expanded state and leaves the selected journey as it is.
     */
    fun continueJourneyTapped() {
        isExpanded.value = false
    }
}
