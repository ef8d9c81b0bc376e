/*
 * Compose entry points for three onboarding bottom sheets: a welcome sheet, a prompt to start
 * journeys, and a sheet listing the first post-auth journey's sub-journeys. Visibility comes from
 * the shared modal view models on JourneyModalViewModel (onboarding, startJourney, auth). Each
 * function reads their showBottomSheet state and returns before composing anything when another
 * sheet is showing or no user is signed in. The welcome and journey-prompt sheets refuse the
 * Hidden state, so their button, which calls hideSheet, is the way out. OnboardingJourneySheet
 * also hosts the post modal and the sober-date picker.
 */
package com.mibenia.composetemplate.view.ui.components.Journey.JourneySheet

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.Services.Analytics.logEvent
import com.mibenia.composetemplate.model.Notion.Page.Journey.JourneyModel
import com.mibenia.composetemplate.model.Notion.Page.Skeleton.ViewModel.rememberSkeletonViewModel
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.view.ui.components.Button.CustomButton
import com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel.EditProfileFormViewModel
import com.mibenia.composetemplate.view.ui.components.Journey.JourneyModalViewModel.ActionJourneyModalViewModel
import com.mibenia.composetemplate.view.ui.components.Journey.JourneyModalViewModel.JourneyModalViewModel
import com.mibenia.composetemplate.view.ui.components.Journey.JourneySheet.Components.currentSubJourney
import com.mibenia.composetemplate.view.ui.components.Journey.JourneySheet.Components.rememberFirstSubJourney
import com.mibenia.composetemplate.view.ui.components.Modal.ReusableBottomSheet
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel
import com.mibenia.composetemplate.view.ui.components.LargeTitle
import com.mibenia.composetemplate.view.ui.components.User.SoberDateUI.DatePickerModal
import com.mibenia.composetemplate.view.ui.navigation.MenuNavigationItem
import com.mibenia.composetemplate.view.ui.navigation.Root
import com.mibenia.composetemplate.view.ui.navigation.navigateOnMainThread
import com.mibenia.composetemplate.view.ui.navigation.screens.Journey.SubjourneyList
import com.mibenia.composetemplate.view.ui.navigation.screens.Journey.JourneyScreenViewModel
import com.mibenia.composetemplate.view.ui.navigation.screens.home.rememberCurrentUserViewModel

import kotlin.collections.firstOrNull

/**
 * Returns the first entry of postAuthJourneys. The result is null when the skeleton view model is
 * missing or the list is empty or null.
 */
@Composable
fun rememberOnboardingJourney(): JourneyModel? {
    val skeletonViewModel = rememberSkeletonViewModel()
    // Reading the list here makes it the remember key, so the first element is looked up again
    // whenever the list value changes.
    val n = skeletonViewModel?.postAuthJourneys?.value

    return remember(n) {
        skeletonViewModel?.postAuthJourneys?.value?.firstOrNull()
    }
}


/**
 * Shows the welcome sheet, whose button sends the user to the Onboarding route.
 */
@Composable
fun NewOnboardingSheet() {
    val onboardingViewModel = JourneyModalViewModel.onboarding
    val startViewModel = JourneyModalViewModel.startJourney
    val authViewModel = JourneyModalViewModel.auth

    // Both auth flags are checked so this sheet never covers sign-in. The ModalType value is
    // nullable, so it is compared to true.
    if (authViewModel.showBottomSheet.value ||
        ModalViewModel.ModalType.auth.showBottomSheet.value == true) {
        return
    }

    if (User.current() == null) {
        return
    }

    // Rejecting Hidden means a drag or scrim tap cannot dismiss the sheet.
    val modalBottomSheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = false,
        confirmValueChange = { it != SheetValue.Hidden },
    )

    ReusableBottomSheet(
        modalViewModel = onboardingViewModel,
        sheetState = modalBottomSheetState,
    ) {
        Column(
            modifier = Modifier
                .padding(16.dp)
                .clip(MaterialTheme.shapes.medium)
        ) {
            LargeTitle("Welcome to Sober Sidekick!")
            Text(
                "Set up your account",
                modifier = Modifier.padding(vertical = 8.dp)
            )
            val modifier = Modifier.fillMaxWidth()
            // Keyed on the view model, so the same lambda instance is passed to the button across
            // recompositions. It navigates first, then hides the sheet, then logs the tap.
            val handleTapped = remember(onboardingViewModel) {
                {
                    Root.shared?.navigateOnMainThread(MenuNavigationItem.Onboarding.name)
                    onboardingViewModel.hideSheet()
                    SidekickAnalytics.shared.logEvent("Welcome_Continue_Tapped")
                }
            }


            CustomButton(
                text = "Get Started",
                modifier = modifier,
                onClick = handleTapped
            )
        }
    }
}

/**
 * Prompts a signed-in user to start journeys once they have viewed enough posts.
 */
@Composable
fun IntroduceJourneysIfNecessary() {

    val modalBottomSheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = false,
        confirmValueChange = { it != SheetValue.Hidden },
    )

    val currentUserViewModel = rememberCurrentUserViewModel()
    val skeletonViewModel = rememberSkeletonViewModel()

    val journeyModalViewModel = JourneyModalViewModel.onboarding
    val startJourneyViewModel: ModalViewModel = JourneyModalViewModel.startJourney

    // The prompt waits while the onboarding sheet is up, when no user exists, and once the user
    // has already started journeys.
    if (journeyModalViewModel.showBottomSheet.value) {
        return
    } else if (User.current() == null) {
        return
    } else if (User.current()?.didStartJourneys == true) {
        return
    }

    // A missing view model counts as zero views, and a missing page gives a threshold of 3. The
    // test is strict: with a threshold of 3, a count of 3 returns and a count of 4 shows the
    // sheet.
    val postCount = currentUserViewModel?.postViewCount ?: 0
    val threshold = skeletonViewModel?.page?.minPostsForFirstJourney ?: 3

    if (postCount <= threshold) {
        return
    }


    ReusableBottomSheet(
        modalViewModel = startJourneyViewModel,
        sheetState = modalBottomSheetState,
    ) {
        Column(
            modifier = Modifier
                .padding(16.dp)
                .clip(MaterialTheme.shapes.medium)
        ) {
            LargeTitle("One day, or day one")
            Text(
                "Your recovery could be an epic, real-life comeback story",
                modifier = Modifier.padding(vertical = 8.dp)
            )
            val modifier = Modifier.fillMaxWidth()
            // The explicit function type fixes what remember returns. The tap navigates to
            // Journeys, hides the sheet, then calls setDidStartJourneys on the current user view
            // model.
            val handleTapped = remember<() -> Unit>(startJourneyViewModel) {
                {
                    Root.shared?.navigateOnMainThread(MenuNavigationItem.Journeys.name)
                    startJourneyViewModel.hideSheet()
                    UserViewModel.current()?.setDidStartJourneys()

                }
            }


            CustomButton(
                text = "Start your journey",
                modifier = modifier,
                onClick = handleTapped
            )
        }
    }

    // This effect is only composed when every early return above was skipped. It calls showSheet
    // on entry and again whenever the didStartJourneys or onboarding-visibility keys change.
    LaunchedEffect(Unit, currentUserViewModel?.didStartJourneys, journeyModalViewModel.showBottomSheet.value) {
        startJourneyViewModel.showSheet()
    }
}

// The sheet always shows the journey title as its header; the header parameter is not used.
@Composable
fun OnboardingJourneySheet(
    navController: NavController,
    header: @Composable (() -> Unit) = {},
    body: @Composable () -> Unit = {}
) {

    val onboardingModalViewModel = JourneyModalViewModel.onboarding

    val editVisibleState = EditProfileFormViewModel.shared.isSoberDatePickerVisible
    val editVisible: Boolean? by editVisibleState.observeAsState()

    // With no journey, nothing below is composed, including the post modal, the date picker and
    // the launch effect.
    val journey = rememberOnboardingJourney() ?: return
    val currentSubJourneyViewModel = journey.viewModel().rememberFirstSubJourney()
    // Uses the whole filtered and sorted sub-journey list, unlike the single first sub-journey
    // above.
    val subJourneys = journey.viewModel().getSubJourneyList().rememberFilterAndSortSubJourneys()

    // Holds the auth modal view model. The journey sheet is composed only while its
    // showBottomSheet is false.
    var showBottomSheet = JourneyModalViewModel.auth


    if (showBottomSheet.showBottomSheet.value == false) {
        JourneySheet(
            modalViewModel = onboardingModalViewModel,
            skipPartiallyExpanded = false,
            header = {
                Column {
                    JourneyDisplayTitle(TitleSize.Large, model = journey)
                }
            }
        ) {
            Column(modifier = Modifier.fillMaxSize()) {
                SubjourneyList(
                    subjourneys = subJourneys,
                    navController = navController,
                    viewModel = JourneyScreenViewModel.onboardingJourneyViewModel,
                    modifier = Modifier
                        .padding(vertical = 8.dp)
                        .clip(MaterialTheme.shapes.medium),
                ) {
                    // Supplies the journey's current sub-journey to the list.
                    journey.currentSubJourney()
                }
                body()
            }
        }
    }

    PostModal(ActionJourneyModalViewModel.default, navController)

    // observeAsState yields null until the LiveData has a value, and null does not show the
    // picker.
    if (editVisible == true) {
        DatePickerModal(model = EditProfileFormViewModel.shared)
    }

    // Re-runs when the first sub-journey's view model or the user id changes. hideIfNecessary runs
    // before shouldShowPrompt, so the sheet may be hidden and shown again in one pass. A present
    // sub-journey then requests expansion.
    LaunchedEffect(currentSubJourneyViewModel, UserViewModel.current()?.id) {
        onboardingModalViewModel.hideIfNecessary()
        if (onboardingModalViewModel.shouldShowPrompt()) {
            onboardingModalViewModel.showSheet()
        }
        if (currentSubJourneyViewModel != null) {
            onboardingModalViewModel.shouldExpand.value = true
        }
    }
}
