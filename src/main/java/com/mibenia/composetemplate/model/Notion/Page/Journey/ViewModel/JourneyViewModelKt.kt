/*
 * Compose helpers that turn a JourneyViewModel's sub-journey data into observable state. One
 * re-reads a completion progress value whenever the sub-journey page count changes. The other
 * checks every sub-journey's completion concurrently and exposes the first incomplete one.
 */
package com.mibenia.composetemplate.model.Notion.Page.Journey.ViewModel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.mutableStateOf
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.SubJourneyModel
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

/**
 * 通过监听子旅程数量的变化来计算旅程完成进度
 */
@Composable
fun JourneyViewModel.rememberCompletedSubJourneyProgress(): State<Float> {
    // The producer restarts when the view model or page id changes, and the state holds 0f until
    // the first read finishes.
    val completedProgress = produceState(0f,this,page.id) {
        // snapshotFlow emits only when the count actually changes, for example from 3 to 4 pages.
        snapshotFlow {
            this@rememberCompletedSubJourneyProgress.getSubJourneyList().pages.size
        }.collect{
            value=withContext(Dispatchers.IO){
                synchronized(this@rememberCompletedSubJourneyProgress){
                    this@rememberCompletedSubJourneyProgress.completedSubJourneyProgress
                }
            }
        }
    }
    return completedProgress
}

/**
 * 返回还未完成的第一个subjourney
 */
@Composable
fun rememberNextJourneyToComplete(model: JourneyViewModel?): State<SubJourneyModel?> {
    val nextJourney = remember { mutableStateOf<SubJourneyModel?>(null) }

    // With a null model the state stays null and no effect is launched.
    model ?: return nextJourney
    // when data loaded
    val subJourneyNum = model.getSubJourneyList().pages.size
    // dependent on this
    val completedJourneysNum = UserViewModel.current()?.completedJourneysList?.list?.size

    // A change in any key cancels the running check and starts a new one.
    LaunchedEffect(model, subJourneyNum, completedJourneysNum) {
        // get each subJourney completed status
        val subJourneys = model.getSubJourneyList().pages.toList()
        val completedResults = withContext(Dispatchers.IO) {
            val completedResultsDeferred = subJourneys.map { subJourney ->
                async { subJourney.viewModelForSubJourney().isCompletedAsync() }
            }

            completedResultsDeferred.awaitAll()
        }

        // Results line up with subJourneys by index, so [true,false,false] keeps the second and
        // third entries and firstOrNull picks the second, while all true gives null.
        val completedAllSubJourney = subJourneys.filterIndexed{index,_->
            !completedResults[index]
        }
        nextJourney.value = completedAllSubJourney.firstOrNull()
    }

    return nextJourney
}
