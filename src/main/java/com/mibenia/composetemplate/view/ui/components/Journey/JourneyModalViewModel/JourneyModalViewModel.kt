/*
 * Base modal view model for journey sheets, with observable state for the journey, for expansion
 * and for two loading flags that start true. The companion holds shared instances, and JourneyType
 * maps its two cases onto them.
 */
package com.mibenia.composetemplate.view.ui.components.Journey.JourneyModalViewModel

import androidx.compose.runtime.mutableStateOf

import com.mibenia.composetemplate.model.Notion.Page.Journey.JourneyModel
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel

open class JourneyModalViewModel: ModalViewModel() {
    companion object {
        val auth = JourneyModalViewModel()
        val onboarding = OnboardingJourneyViewModel()
        /**
         * startJourney is a plain ModalViewModel, so it has none of the journey state.
         */
        val startJourney = ModalViewModel()
        val action = JourneyModalViewModel()
    }

    val journey = mutableStateOf<JourneyModel?>(null)

    val shouldExpand = mutableStateOf(false)

    val isLoadingSkeleton = mutableStateOf(true)

    val isLoadingJourney = mutableStateOf(true)

    /**
     * Each entry holds the companion instance itself, so the enum and the companion share one
     * object.
     */
    enum class JourneyType(val viewModel: JourneyModalViewModel) {
        auth(JourneyModalViewModel.auth),
        onboarding(JourneyModalViewModel.onboarding);
    }
}
