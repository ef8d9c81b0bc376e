/*
 * Suspends while it asks the sub-journey view model to load the most recent journey completions
 * for a user, using the caller's list only as a guard.
 */
package com.mibenia.composetemplate.view.ui.Notion.Journey

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.mibenia.composetemplate.model.JourneyCompletion.JourneyCompletion
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.ViewModel.SubJourneyViewModel
import com.mibenia.composetemplate.model.User.User

// Only fetches when nothing has been loaded yet
suspend fun fetchMostRecentJourneyCompletionsIfEmpty(
    completions: SnapshotStateList<JourneyCompletion>,
    viewModel: SubJourneyViewModel,
    forUser: User?
) {
    // The list is read but never filled here, and a null forUser is passed straight through to the
    // view model.
    if (completions.isEmpty()) viewModel.fetchMostRecentJourneyCompletions(forUser)
}
