/*
 * Wraps a journey page for the UI: it copies the page's display fields, lazily builds a
 * sub-journey database, and derives completion state from the sub-journeys. getSubJourneyList is
 * the shared entry point; every progress and completion method reads its pages and asks each
 * sub-journey's view model whether it is completed. Completion checks run one sub-journey at a
 * time, blocking the caller in the plain methods and suspending in the composable. Progress is
 * both returned and pushed into a StateFlow. Reaching full completion records the journey against
 * the current user.
 */
package com.mibenia.composetemplate.model.Notion.Page.Journey.ViewModel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.viewModelScope
import com.mibenia.composetemplate.model.JourneyCompletion.saveJourneyCompletion
import com.mibenia.composetemplate.model.Notion.Database.ViewModel.SubJourneyDatabase
import com.mibenia.composetemplate.model.Notion.Page.Journey.JourneyModel
import com.mibenia.composetemplate.model.Notion.Page.Journey.JourneyType
import com.mibenia.composetemplate.model.Notion.Page.PageViewModel
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.SubJourneyModel
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.addCompletedJourney
import com.mibenia.composetemplate.model.User.ViewModel.current
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class JourneyViewModel(page: JourneyModel) : PageViewModel<JourneyModel>(page, JourneyModel::class) {

    val journeyType = page.journeyType
    val nextJourneyType = page.nextJourneyType
    val titleLabel = page.titleLabel
    val creatorImageUrl = page.creatorImageUrl
    val creatorName = page.creatorName
    val unlocks = page.unlocks
    val skeletonRelation = page.skeletonRelation

    private var _subJourneyList: SubJourneyDatabase? = null
    private var _subJourneyListLoaded = false

    /**
     * The list is built and cached on the first call. onAppear is triggered from here by the
     * first call that passes loadIfNecessary true, even if an earlier call passed false.
     */
    @Synchronized
    fun getSubJourneyList(loadIfNecessary: Boolean = true): SubJourneyDatabase {
        // Returns the cached list when it has already been loaded, or when the caller did not ask
        // for loading. For example, a first call with false creates the list without onAppear, and
        // a later call with true runs onAppear once.
        if (_subJourneyList != null && (_subJourneyListLoaded || !loadIfNecessary)) return _subJourneyList!!

        // Reuses an instance made by an earlier call with false, so callers keep one shared
        // database.
        val allSubJourneys = _subJourneyList ?: SubJourneyDatabase(page)
        _subJourneyList = allSubJourneys

        if (loadIfNecessary) {
            // The flag is set before onAppear runs, so a reentrant call on the same thread returns
            // the cached list instead of loading again.
            _subJourneyListLoaded = true
            _subJourneyList!!.onAppear()
        }
        return _subJourneyList!!
    }

    // ===========================
    //
    // JOURNEY PROGRESS
    //
    // ===========================

    fun checkAndMarkJourneyComplete() {
        val subJourneys = this.getSubJourneyList()
        val pages = subJourneys.pages

        // Without this check, `all` on an empty list would return true and mark the journey
        // complete before any sub-journeys exist.
        if (pages.size == 0) {
            println("No subjourneys in list yet, abandon ship")
            return
        }

        // Blocks the calling thread for each check, and `all` stops at the first incomplete
        // sub-journey.
        var allSubJourneysAreComplete = pages.all { subJourney ->
            // Asynchronously check if the sub-journey is completed
            runBlocking { subJourney.viewModelForSubJourney().isCompletedAsync() } // This is a blocking operation
        }

        if (!allSubJourneysAreComplete) {
            println("Not all sub-journeys are complete.")
            return
        }

        println("All sub-journeys are complete. Marking journey as complete.")

        markJourneyCompleted()
    }

    fun markJourneyCompleted() {
        // Nothing happens when there is no current user. saveJourneyCompletion runs only inside
        // the callback passed to addCompletedJourney, so that function decides when and whether it
        // runs.
        UserViewModel.current()?.addCompletedJourney(page) {
            println("JOURNEY MARKED COMPLETE, this will only run if the journey has not already been added")
            page.saveJourneyCompletion(true)
        }
    }

    fun firstIncompleteSubjourney(): SubJourneyModel? {
        println("Fetching sub-journey list")
        val subJourneys = this.getSubJourneyList()
        val pages = subJourneys.pages
        println("Sub-journey list: $pages")

        var incompleteSubjourney: SubJourneyModel? = null
        // Checks run in list order and stop at the first incomplete one. The result is null when
        // the list is empty or every sub-journey is completed.
        for (subJourney in pages) {
            val isCompleted = runBlocking { subJourney.viewModelForSubJourney().isCompletedAsync() }
            println("Sub-journey: $subJourney, isCompleted: $isCompleted")
            if (!isCompleted) {
                incompleteSubjourney = subJourney
                break
            }
        }

        return incompleteSubjourney
    }

    @Composable
    fun rememberFirstIncompleteSubJourney(): SubJourneyModel? {
        val subJourneys = remember { mutableStateOf<List<SubJourneyModel>>(emptyList()) }
        val mutex = remember { Mutex() }
        val firstIncomplete = remember { mutableStateOf<SubJourneyModel?>(null) }

        // Keyed on this view model, so the list is fetched once per instance while the composable
        // stays in composition.
        LaunchedEffect(this) {
            mutex.withLock {
                subJourneys.value = getSubJourneyList().pages
            }
        }

        // Runs again whenever a new list is assigned, and the previous scan is cancelled. The
        // first run sees the initial empty list and leaves the result null.
        LaunchedEffect(subJourneys.value) {
            var found: SubJourneyModel? = null
            for (subJourney in subJourneys.value) {
                // Check on the IO dispatcher whether the sub-journey is completed
                val isCompleted = withContext(Dispatchers.IO) {
                    subJourney.viewModelForSubJourney().isCompletedAsync()
                }

                // If the sub-journey is not completed, it is the result
                if (!isCompleted) {
                    found = subJourney
                    break
                }
            }
            // Callers see null both while loading and when every sub-journey is complete.
            firstIncomplete.value = found
        }

        // If all sub-journeys are completed, this is null
        return firstIncomplete.value
    }

    // ===========================
    //
    // PROGRESS FLOW
    //
    // ===========================

    internal val _progress = MutableStateFlow(0f)
    /**
     * Read-only view of _progress for observers.
     */
    val progress: StateFlow<Float>
        get() = _progress

    val completedSubJourneyProgress : Float
        @Synchronized get() {
        // Passes false so that reading progress never triggers onAppear. Before loading, pages may
        // be empty and progress is 0.
        val subJourneys = this.getSubJourneyList(false)
        val pages = subJourneys.pages

        val total = pages.size
        val completed = pages.count { subJourney ->
            val isCompleted = runBlocking { subJourney.viewModelForSubJourney().isCompletedAsync() }
            isCompleted
        }

        println("Total sub-journeys: $total")
        println("Completed sub-journeys: $completed")

        // For example, 3 completed out of 4 gives 0.75, and 0 sub-journeys gives 0 instead of
        // dividing by zero.
        val progress = if (total > 0) completed.toFloat() / total else 0.0f
        // The flow is updated on the main thread after this getter returns, so its value can
        // briefly lag the returned one.
        viewModelScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.Main)  {
                _progress.value = progress
            }
        }

        // Every read that reaches 1.0 calls markJourneyCompleted again.
        if (progress >= 1.0f) {
            // If all sub-journeys are completed, mark the journey as completed
            markJourneyCompleted()
        }
        if (total <= 0) return 0.0f
        return progress
    }

    // ===========================
    //
    // COMPANION
    //
    // ===========================

    companion object
}
