/*
 * Builds the root screen by composing the navigation host first, then a sign-in tap overlay, the
 * onboarding and auth sheets and a pop-up after it. State comes from shared singleton view models
 * rather than parameters, and an effect reruns the onboarding prompt check when either sheet's
 * visibility flag changes.
 */
package com.mibenia.composetemplate.view.ui.navigation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.navigation.compose.rememberNavController

import com.mibenia.composetemplate.view.ui.components.Journey.JourneyModalViewModel.JourneyModalViewModel
import com.mibenia.composetemplate.view.ui.components.Journey.JourneySheet.AuthJourneySheet
import com.mibenia.composetemplate.view.ui.components.Journey.JourneySheet.NewOnboardingSheet
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel
import com.mibenia.composetemplate.view.ui.components.PopUp.ShowSoberSidekickPopUp
import com.mibenia.composetemplate.viewmodel.AppViewModel

@Composable
fun AuthWrapper() {
    val appViewModel = AppViewModel.shared
    // Despite the local name, this is the auth journey model; the prompt check below uses the
    // separate onboarding one.
    val onboarding = JourneyModalViewModel.auth

    RootNavigation(navController = rememberNavController())

    // While signed out, a full-screen overlay opens the auth sheet on any tap
    if (appViewModel.currentUser.value == null && onboarding.showBottomSheet.value == false) {
        // The overlay is shown only when showBottomSheet is exactly false, and while present it
        // takes every tap meant for the screen underneath.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .clickable(
                    onClick = { onboarding.showSheet() }
                )
        )
    }

    NewOnboardingSheet()
    AuthJourneySheet()
    ShowSoberSidekickPopUp()

    // Runs the onboarding prompt check again each time the auth sheet's or the journey sheet's
    // visibility changes.
    LaunchedEffect(ModalViewModel.ModalType.auth.showBottomSheet.value, onboarding.showBottomSheet.value) {
        JourneyModalViewModel.onboarding.showPromptIfNecessary()
    }
}
