/*
 * Picks the completion source for the current user, derives its posts and first sobriety date, and
 * rewrites the cached lists only when one of them differs. The outcome goes into needsUpdate, and
 * the returned copy of completions is what callers get.
 */
package com.mibenia.composetemplate.view.ui.Notion.Journey

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.mibenia.composetemplate.model.JourneyCompletion.JourneyCompletion
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.SubJourneyModel
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.ViewModel.SubJourneyViewModel
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.User.User
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

// Syncs the cached completions, posts and sobriety date with the current state under the shared mutex,
// then republishes the completions on the main thread when anything changed.
internal suspend inline fun updateMostRecentJourneyCompletions(
    needsUpdate: MutableState<Boolean>,
    forUser: User?,
    completions: SnapshotStateList<JourneyCompletion>,
    posts: SnapshotStateList<Post>,
    soberDate: MutableState<Date?>,
    viewModel: SubJourneyViewModel,
    mostRecentCompletionsState: State<List<JourneyCompletion>>,
    myCompletionsState: State<List<JourneyCompletion>>,
) = mutex.withLock {
    // A null user selects the most-recent feed; any non-null user selects myCompletionsState,
    // whoever that user is.
    val newCompletions = if (forUser == null) {
        mostRecentCompletionsState.value
    } else {
        myCompletionsState.value
    }
    // Completions without a post are dropped, so three completions with one null post yield two
    // posts.
    val newPosts = newCompletions.mapNotNull { it.post }
    // Takes the first non-null sobriety date in list order, or null when no completion carries
    // one.
    val newSobrietyDate = newCompletions.mapNotNull { it.currentSobrietyDate }.firstOrNull()

    // List equality is element by element in order, so the same completions in a new order still
    // count as a change.
    if (!(completions == newCompletions && posts == newPosts && soberDate.value == newSobrietyDate)) {
        completions.clear()
        completions.addAll(newCompletions)
        posts.clear()
        posts.addAll(newPosts)
        // Only pages whose action sets a sobriety date write soberDate; other pages leave it as it
        // was.
        if (viewModel.page.actionType == SubJourneyModel.ActionType.SetSobrietyDate) {
            soberDate.value = newSobrietyDate
        }
        needsUpdate.value = true
    } else {
        needsUpdate.value = false
    }
    // The copy is taken while the lock is held, so later edits to completions do not alter the
    // returned list.
    return@withLock completions.toList().also { mostRecentCompletions ->
        if (needsUpdate.value) {
            // Runs before the lock is released, refilling completions from that copy on the main
            // thread.
            withContext(Dispatchers.Main) {
                completions.clear()
                completions.addAll(mostRecentCompletions)
            }
        }
    }
}
