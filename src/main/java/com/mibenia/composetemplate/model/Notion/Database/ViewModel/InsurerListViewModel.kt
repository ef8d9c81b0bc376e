/*
 * Keeps the insurer list for the Insurer database and refreshes it from Notion, either as a full
 * fetch or as a debounced text search. Both paths run the query off the main thread and pass the
 * result through mapResults, which replaces the shared page list. They then hand that list to the
 * caller's callback. Typing calls debouncedSearch, which waits for a pause and then starts
 * searchForMoreInsurers. Each new call cancels the jobs started by the call before it.
 */
package com.mibenia.composetemplate.model.Notion.Database.ViewModel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.mibenia.composetemplate.model.Notion.Database.NotionDatabase
import com.mibenia.composetemplate.model.Notion.Database.NotionDatabaseQuery
import com.mibenia.composetemplate.model.Notion.Database.query
import com.mibenia.composetemplate.model.Notion.Page.Insurer.Insurer
import com.mibenia.composetemplate.model.Notion.Page.Journey.searchQuery
import com.mibenia.composetemplate.model.Notion.Page.NotionPage
import com.mibenia.composetemplate.model.Notion.Page.convertToParseObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jraf.klibnotion.model.page.Page
import org.jraf.klibnotion.model.pagination.ResultPage

class InsurerListViewModel (query: NotionDatabaseQuery) : DatabaseViewModel.Type<Insurer>(NotionDatabase.DatabaseType.Insurer, query, Insurer::class) {
    /**
     * Pending debounce coroutine, cancelled and replaced on every debouncedSearch call.
     */
    private var searchJob : Job? = null
    /**
     * Running search request, cancelled before a new one is launched so that older retries stop.
     */
    private var queryJob : Job? = null
    val search : MutableState<String> = mutableStateOf("")
    private val insurerIds : MutableSet<String> = mutableSetOf()
    val loading : MutableState<Boolean> = mutableStateOf(false)

    companion object {
        // Shared instance that starts with an unfiltered query.
        val shared : InsurerListViewModel = InsurerListViewModel(NotionDatabaseQuery.All())
    }

    init {
        insurerIds.addAll(
            pages.mapNotNull { it.id }
        )
    }

    override fun safeFetchListInBackground(
        onError: (Throwable) -> Unit,
        callback: (List<Insurer>) -> Unit
    ) {
        // Runs on the IO dispatcher, so both callback and onError are invoked off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = NotionDatabase.query(database, query)
                mapResults(result)
                callback(pages)
            } catch (e: Exception) {
                onError(e)
            }
        }
    }

    /**
     * Replaces the current pages with the new result set rather than appending to them, and tags
     * each converted page with this database's id and the "Insurer" type name.
     */
    override fun mapResults(result : ResultPage<Page>) {
        _pages.value = result.results.map { page ->
            Insurer(NotionPage(page).convertToParseObject(database.id, "Insurer"))
        }
    }

    fun debouncedSearch(string: String, callback: (List<Insurer>) -> Unit) {
        searchJob?.cancel()
        // If another keystroke arrives within the 500 ms delay, this coroutine is cancelled while
        // it waits and never searches; typing "ab" quickly searches only for "ab".
        searchJob = viewModelScope.launch {
            delay(500) // Wait for 500ms without keypresses
            try {
                // searchForMoreInsurers launches its own job and returns at once, so this catch
                // only sees errors raised while building the query.
                searchForMoreInsurers(string, callback)
            } catch (e: Exception) {
                println("Error searching for more insurers: ${e.localizedMessage}")
            }
        }
    }

    /**
     * Builds the search query from whatever text search currently holds.
     */
    override fun queryModifications(): NotionDatabaseQuery {
        return NotionDatabaseQuery.SEARCH(Insurer.searchQuery(search.value), null)
    }

    private fun searchForMoreInsurers(string: String, callback: (List<Insurer>) -> Unit) {
        val query = Insurer.searchQuery(string)
        var notionDatabaseQuery = NotionDatabaseQuery.SEARCH(query, null)
        queryJob?.cancel()
        queryJob = viewModelScope.launch(Dispatchers.IO) {
            loading.value = true
            var retryCount = 0
            var success = false
            // Retry up to three times until a search succeeds
            while (retryCount < 3 && !success) {
                try {
                    val result = NotionDatabase.query(NotionDatabase.DatabaseType.Insurer, notionDatabaseQuery)
                    mapResults(result)
                    withContext(Dispatchers.Main) {
                        // Delivers the freshly mapped pages on the main thread.
                        callback(_pages.value)
                    }
                    success = true
                } catch (e: Exception) {
                    // A cancelled search (a newer one has started) ends here, leaving loading alone.
                    ensureActive()
                    println("Error searching for more insurers: ${e.localizedMessage}")
                    retryCount++
                    if (retryCount >= 3) {
                        withContext(Dispatchers.Main) {
                            callback(emptyList())
                        }
                    }
                } finally {
                    // loading is cleared only when the loop is about to stop: fail, fail, succeed
                    // keeps it true through the first two attempts and clears it after the third.
                    // A cancelled attempt rethrows from ensureActive with neither condition met,
                    // so the flag stays set for the newer search.
                    if (success || retryCount >= 3) {
                        loading.value = false
                    }
                }
            }
        }
    }
}
