/*
 * Journey view model with its own expansion flag, which continueJourneyTapped also collapses.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.Journey

import androidx.compose.runtime.mutableStateOf

class  OnboardingScreenViewModel : JourneyScreenViewModel() {
    override val isExpanded= mutableStateOf(false)
}
