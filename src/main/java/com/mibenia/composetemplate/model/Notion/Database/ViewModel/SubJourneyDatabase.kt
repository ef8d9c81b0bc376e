/*
 * Loads the sub-journeys of one journey, keeps them sorted by the journey's ordering rule, and
 * gives Compose a filtered view of them. Pages arrive through safeFetchListInBackground, which
 * parses a query on the IO dispatcher, or through either mapResults overload, and all three store
 * the list in _pages after passing it through sortList. rememberFilterAndSortSubJourneys reruns
 * the filter when the pages list or the first value of the user completion state changes. It
 * computes under the mutex on IO and then replaces the remembered snapshot list on Main.
 */
package com.mibenia.composetemplate.model.Notion.Database.ViewModel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.viewModelScope
import com.mibenia.composetemplate.model.Notion.Database.JourneyQuery
import com.mibenia.composetemplate.model.Notion.Database.NotionDatabase
import com.mibenia.composetemplate.model.Notion.Database.parseQuery
import com.mibenia.composetemplate.model.Notion.Page.Journey.JourneyModel
import com.mibenia.composetemplate.model.Notion.Page.Journey.OrderBy
import com.mibenia.composetemplate.model.Notion.Page.NotionPage
import com.mibenia.composetemplate.model.Notion.Page.ParseNotionPage
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.SubJourneyModel
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.ViewModel.rememberTotalUserCompletionState
import com.mibenia.composetemplate.model.Notion.Page.convertToParseObject
import com.mibenia.composetemplate.model.User.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.jraf.klibnotion.model.page.Page
import org.jraf.klibnotion.model.pagination.ResultPage

class SubJourneyDatabase(val journey: JourneyModel, val user: User? = null) : DatabaseViewModel<SubJourneyModel>(
    database = NotionDatabase.DatabaseType.Journey,
    query = JourneyQuery.SubJourneys(journey), pageType =  SubJourneyModel::class
    ) {

    /**
     * Holds the list already sorted by sortList, and pages reads it through the state object so
     * that composables reading it observe replacements.
     */
    override val _pages = mutableStateOf(listOf<SubJourneyModel>())
    override val pages: List<SubJourneyModel> get() = _pages.value
    @Composable
    fun rememberFilterAndSortSubJourneys(): List<SubJourneyModel> {
        val totalUserCompletionState = rememberTotalUserCompletionState()

        val filteredAndSortedSubJourneys = remember {mutableStateListOf<SubJourneyModel>()}

        // A new pages list or a change in the completion state's first value cancels any running
        // effect and starts a fresh one.
        LaunchedEffect(key1 = pages, key2 = totalUserCompletionState.value.first) {

            withContext(Dispatchers.IO) {

                println("REMEMBER FILTER AND SORT SUBJOURNEYS, should re-render list, count is ${pages.size}")

                // The mutex makes recomputations from separate effect runs on this view model wait
                // for each other.
                var newList = mutex.withLock {
                    filterAndSortSubJourneys(list = pages)
                }

                // The clear and the refill run together on the main thread, so the snapshot list
                // is updated as one sequence.
                withContext(Dispatchers.Main) {
                    filteredAndSortedSubJourneys.clear()
                    filteredAndSortedSubJourneys.addAll(newList)
                }
            }

        }

        return filteredAndSortedSubJourneys
    }

    private val mutex = Mutex()

    override fun safeFetchListInBackground(
        onError: (Throwable) -> Unit,
        callback: (List<SubJourneyModel>) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // A result of any other type becomes null through the safe cast, and the next line
                // turns that into an empty list.
                var result = NotionDatabase.parseQuery(type = database, databaseQuery = query) as? List<SubJourneyModel>

                result = result ?: listOf()

                val sorted = sortList(result)
                _pages.value = sorted
                println("SUBJOURNEYS FOR JOURNEY SET ${result.size}")
                callback(sorted)
            } catch (e: Throwable) {
                onError(e)
            }
        }
    }

    /**
     * Pages with an empty abTestID are keyed by their own id. For example, given A(test "x", churn
     * 3, not completed), B(test "x", churn 5, not completed) and C(no test, id "c", completed),
     * the completed keys are {c}, group "x" keeps B, and the result is C and B ordered by order.
     * Each completion check blocks the thread through runBlocking.
     */
    fun filterAndSortSubJourneys(list: List<SubJourneyModel>): List<SubJourneyModel> {

        synchronized(this) {

            val completedPages = list.filter {
                runBlocking {
                    it.viewModelForSubJourney().isCompletedAsync()
                }
            }

            // If any variant of a test is completed, the whole test counts as completed, so its
            // other variants are dropped below.
            val completedTestIds = completedPages.map { it.abTestID.ifEmpty { it.id } }

            val uncompletedPages = list.filter { !completedTestIds.contains(it.abTestID.ifEmpty { it.id }) }

            // Each remaining test keeps only its variant with the highest subJourneyChurn, and on
            // a tie maxByOrNull keeps the first variant.
            val filteredUncompletedPages = uncompletedPages
                .groupBy { it.abTestID.ifEmpty { it.id } }
                .mapNotNull { (_, items) -> items.maxByOrNull { it.subJourneyChurn } }

            // Keep one page per A/B test id
            val uniqueCompletedPages = completedPages.distinctBy { it.abTestID.ifEmpty { it.id } }
            val uniqueUncompletedPages = filteredUncompletedPages.distinctBy { it.abTestID.ifEmpty { it.id } }

            // Combine and sort by 'order'
            return (uniqueCompletedPages + uniqueUncompletedPages).sortedBy { it.order }
        }

    }

    fun sortList(list: List<SubJourneyModel>): List<SubJourneyModel> {
        // Churn and Priority sort in descending order and Order sorts ascending. Any other value
        // returns the list unchanged.
        return when (journey.orderBy) {
            OrderBy.Churn -> list.sortedByDescending { it.subJourneyChurn }
            OrderBy.Priority -> list.sortedByDescending { it.priority }
            OrderBy.Order -> list.sortedBy { it.order }
            else -> list
        }
    }

    override fun mapResults(result: List<ParseNotionPage>) {
        // Each parse object is wrapped as a model that is linked back to this journey.
        _pages.value = sortList(result.map { SubJourneyModel(parseObject = it.parseObject, superJourney = journey) })
        println("SUBJOURNEYS FOR JOURNEY SET ${_pages.value.size}")
    }

    override fun mapResults(result: ResultPage<Page>) {
        _pages.value = sortList(result.results.map {
            // The raw page is turned into a parse object tagged with the database id, the model
            // type name and the journey id.
            val parseObject = NotionPage(it).convertToParseObject(database.id, "SubJourneyModel", journey.id)
            SubJourneyModel(parseObject, journey)
        })
        println("SUBJOURNEYS FOR JOURNEY SET ${_pages.value.size}")
    }


}
