/*
 * Shows a paged walk through a list of journeys, with one pager page per journey and one closing
 * page after them. NewJourneyScreen owns a single PagerState, and three parts share it:
 * journeyContent, which draws the pages; journeyCardContent, which shows the page counter; and the
 * continue button, which passes it to the view model with the journey state. On start, and again
 * whenever the state key changes, a launched effect scrolls to the first incomplete journey. Two
 * date picker modals are drawn over the screen whenever the shared profile form view model marks
 * them visible.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.Journey

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import com.mibenia.composetemplate.model.Notion.Database.ViewModel.JourneyState
import com.mibenia.composetemplate.view.ui.Notion.Journey.JourneyPreview
import com.mibenia.composetemplate.view.ui.components.LargeTitle
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.mibenia.composetemplate.model.Notion.Database.ViewModel.DatabaseViewModel
import com.mibenia.composetemplate.model.Notion.Database.ViewModel.MasterJourneyViewmodel
import com.mibenia.composetemplate.model.Notion.Database.ViewModel.rememberSuperJourneyState
import com.mibenia.composetemplate.view.ui.components.Button.CustomButton
import com.mibenia.composetemplate.view.ui.components.EmpathyCard
import com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel.EditProfileFormViewModel
import com.mibenia.composetemplate.view.ui.components.Journey.JourneySheet.JourneyActionSheet
import com.mibenia.composetemplate.view.ui.components.User.SoberDateUI.DatePickerModal
import com.mibenia.composetemplate.view.ui.navigation.popBackOnMainThread

@Composable
fun NewJourneyScreen(
    viewmodel: MasterJourneyViewmodel = MasterJourneyViewmodel.shared,
    database: DatabaseViewModel.Type.JourneyDatabase = viewmodel.everyoneJourneys,
    navController: NavController
    ) {
    val state = database.rememberSuperJourneyState()
    val scope = rememberCoroutineScope()

    // Index of the page the pager starts on
    val currentPageRef = remember { mutableStateOf(0) }

    // observeAsState gives null until the LiveData has a value, which is why the picker checks
    // below compare against true instead of reading the value as a plain Boolean.
    val showSoberDatePicker = EditProfileFormViewModel.shared.isSoberDatePickerVisible.observeAsState()
    val showBirthdayPicker = EditProfileFormViewModel.shared.isBirthdayPickerVisible.observeAsState()

    // This value is read only as initialPage, and the remembered pager uses that only when it is
    // first created, so changing currentPageRef later does not move the pager; the effect below
    // scrolls it explicitly. The page count lambda is read again as the list changes: three
    // journeys give four pages, and index 3 is the closing page.
    val currentPage = currentPageRef.value

    // One page per journey plus a final page
    val pagerState = rememberPagerState (
        initialPage =
            currentPage, pageCount = {
            state.allJourneys.size + 1
        }
    )

    // Jump to first incomplete if it changes
    LaunchedEffect(state) {
        // indexOf returns -1 when the first incomplete journey is not in the list, and then no
        // scroll happens. Two journeys with the second incomplete gives index 1, so the pager
        // animates to page 1.
        val firstIncomplete = state.allJourneys.indexOf(state.firstIncompleteJourney)
        if (firstIncomplete >= 0) {
            currentPageRef.value = firstIncomplete
            pagerState.animateScrollToPage(firstIncomplete)
        }
    }

    Scaffold(
        bottomBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {

                // The whole card is the back control: tapping it pops the navigation stack, and
                // the card's content shows where the user is.
                EmpathyCard(
                    modifier = Modifier.clickable {
                        popBackOnMainThread(
                            navController)
                    },
                    fillMaxWidth = false
                ) {
                    journeyCardContent(pagerState)
                }

                // Spacer to fill the space in the middle
                Spacer(modifier = Modifier.weight(1f))

                // Page indices below the journey count are journey pages and get the continue
                // button. The closing page sits at index equal to the count and gets Return Home
                // instead. With three journeys, pages 0 to 2 show Continue and page 3 shows Return
                // Home.
                if (pagerState.currentPage < state.allJourneys.size) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // What continuing does is left to the view model, which gets both the
                        // journey state and the pager so it can act on the current page.
                        CustomButton(
                            text = "Continue Journey",
                            enabled = state.allJourneys.isEmpty() == false,
                            onClick = {
                                // Save Journey
                                viewmodel.continueButtonTapped(state, pagerState)
                            }
                        )
                    }
                }
                else {
                    // With an empty list the only page is the closing page, and this button is
                    // disabled there, so the back card is the only way out.
                    CustomButton(
                        text = "Return Home",
                        enabled = state.allJourneys.isEmpty() == false,
                        onClick = {
                            // Return Home
                            popBackOnMainThread(navController)
                        }
                    )
                }
            }
        }
    )
    { innerPadding ->
        Surface {
            journeyContent(innerPadding, pagerState, state, navController)
        }
    }

    // Open sobriety date picker
    if (showSoberDatePicker.value == true) {
        DatePickerModal(EditProfileFormViewModel.shared, false)
    }

    // Open birthday picker
    if (showBirthdayPicker.value == true) {
        DatePickerModal(EditProfileFormViewModel.shared, true)
    }

    // Action Sheet Popup
    JourneyActionSheet(navController = navController)
}

// Back out of the journeys; shows which page is open.
@Composable
private fun journeyCardContent(pagerState: PagerState) {
    Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
        // currentPage is zero-based and pageCount includes the closing page, so with two journeys
        // the counter runs from 1/3 to 3/3.
        Text(text = "${pagerState.currentPage + 1}/${pagerState.pageCount}")
    }
}

// One page per journey, then the final page.
@Composable
private fun journeyContent(innerPadding: PaddingValues, pagerState: PagerState, state: JourneyState, navController: NavController) {
    HorizontalPager(state = pagerState, modifier = Modifier.padding(innerPadding)) { page ->
        val journey = state.allJourneys.getOrNull(page)
        // getOrNull returns null only for the index one past the last journey, so that page shows
        // the caught-up title instead of a journey preview.
        if (journey != null) {
            // The preview gets the shared pager state and its own page index, so it can react to
            // or drive the pager position.
            JourneyPreview(journey, pagerState = pagerState, navController = navController, page = page)
        } else {
            LargeTitle(text = "You're all caught up", modifier = Modifier.padding(16.dp))
        }
    }
}
