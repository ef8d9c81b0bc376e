/*
 * Loads the pages of a Notion database into Compose state for a view model, typed by the page
 * class it builds. Fetches run on background coroutines. A query comes from queryModifications and
 * goes through NotionDatabase.parseQuery, then mapResults removes duplicate ids, may shuffle, and
 * publishes on the main thread into _pages, which pages reads. getPagesForQuery and
 * safeFetchListInBackground both retry failed attempts, with different counters. The sealed Type
 * subclasses fix the database and page class for journeys, providers and unlocks, and override
 * query building, fetching or mapping.
 */
package com.mibenia.composetemplate.model.Notion.Database.ViewModel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mibenia.composetemplate.model.Notion.Database.JourneyQuery
import com.mibenia.composetemplate.model.Notion.Database.NotionDatabase
import com.mibenia.composetemplate.model.Notion.Database.NotionDatabaseQuery
import com.mibenia.composetemplate.model.Notion.Database.parseQuery
import com.mibenia.composetemplate.model.Notion.Page.Journey.JourneyModel
import com.mibenia.composetemplate.model.Notion.Page.NotionPage
import com.mibenia.composetemplate.model.Notion.Page.ParseNotionPage
import com.mibenia.composetemplate.model.Notion.Page.Providers.DeprecatedProviderNotionModel
import com.mibenia.composetemplate.model.Notion.Page.Unlocks.UnlockModel
import com.mibenia.composetemplate.model.Notion.Page.convertToParseObject
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import kotlin.reflect.KClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jraf.klibnotion.model.page.Page
import org.jraf.klibnotion.model.pagination.Pagination
import org.jraf.klibnotion.model.pagination.ResultPage

/**
 * Generic over the page class T; pageType is kept so the ResultPage overload of mapResults can
 * build T instances by reflection.
 */
open class DatabaseViewModel<T: ParseNotionPage>(
    val database: NotionDatabase.DatabaseType,
    open val query: NotionDatabaseQuery,
    private val pageType: KClass<T>
) : ViewModel() {

    open var pagination: Pagination? = null
    /**
     * Defaults to false, so results keep query order unless a subclass overrides this.
     */
    open val shuffleResults: Boolean = false
    /**
     * Retry counter for getPagesForQuery only. Within this class it is only incremented, so
     * failures add up over the whole life of the view model.
     */
    var tryCount = 0
    /**
     * Compose snapshot state, so writes to it trigger recomposition of readers; every write shown
     * here happens on Dispatchers.Main.
     */
    open val _pages: MutableState<List<T>> = mutableStateOf(listOf())
    /**
     * When true, getPagesForQuery does nothing once any pages are loaded.
     */
    open val cancelRetryIffNotNull: Boolean = true
    open val pages: List<T>
        get() = _pages.value

    // MARK: - Helpers
    open fun queryModifications(): NotionDatabaseQuery {
        return query
    }

    /**
     * distinctBy keeps the first page for each id, so ids [a, b, a] publish as [a, b]. The cast to
     * List<T> is unchecked, so callers must pass pages that already are T.
     */
    open fun mapResults(result: List<ParseNotionPage>) {
        viewModelScope.launch(Dispatchers.Default) {
            val uniqueResult = result.distinctBy { it.id }
            // The state write is moved to Main because _pages backs Compose UI.
            withContext(Dispatchers.Main) {
                if (shuffleResults) {
                    _pages.value = uniqueResult.shuffled() as List<T>
                } else {
                    _pages.value = uniqueResult as List<T>
                }
            }
        }
    }

    /**
     * Overload for a raw klibnotion ResultPage: each Notion page becomes a parse object tagged
     * with the database id, then goes into T's constructor.
     */
    open fun mapResults(result: ResultPage<Page>){
        viewModelScope.launch(Dispatchers.Default) {
            withContext(Dispatchers.Default) {
                // Builds each page through the page type's single-argument constructor
                val collection = result.results.mapNotNull {
                    // Takes the first constructor with exactly one parameter. If none exists, the
                    // exception ends this coroutine and the whole batch is dropped.
                    val constructor = pageType.constructors.find { constructor ->
                        constructor.parameters.size == 1
                    } ?: throw IllegalArgumentException("No suitable constructor found for ${pageType.simpleName}")
                    constructor.call(NotionPage(it).convertToParseObject(database.id))
                }
                val uniqueResult = collection.distinctBy { it.id }
                withContext(Dispatchers.Main) {
                    if (shuffleResults) {
                        _pages.value = uniqueResult.shuffled()
                    } else {
                        _pages.value = uniqueResult
                    }
                }
            }
        }
    }

    // MARK: - Public
    fun getPagesForQuery(onError: (Throwable) -> Unit) {
        // With the default cancelRetryIffNotNull, a second call after a successful load makes no
        // request.
        if (cancelRetryIffNotNull && _pages.value.isNotEmpty()) return
        println("getPagesForQuery: Start")
        viewModelScope.launch(Dispatchers.Default) {
            try {
                println("getPagesForQuery: Querying database $database")
                // This local query shadows the property, so the rest of the block uses the
                // modified query.
                val query = queryModifications()
                var result = NotionDatabase.parseQuery(database, query)
                // Only the All_SHUFFLED query is shuffled here, before mapping; shuffleResults may
                // shuffle it again.
                if (query is NotionDatabaseQuery.All_SHUFFLED) {
                    result = result.shuffled()
                }
                println("getPagesForQuery: ${database::class.java.name} Query successful, processing results")
                // mapResults starts its own coroutine and returns at once, so the count logged
                // next shows _pages as it is at that moment.
                mapResults(result)
                println("getPagesForQuery: Results processed successfully, count is ${_pages.value.size}")
            } catch (e: Exception) {
                println("getPagesForQuery: Error occurred - ${e.localizedMessage}")
                // onError runs for every failed attempt, before any retry.
                onError(e)
                tryCount += 1
                // Because tryCount is a field, the first call can fail three times (counts 1, 2, 3
                // with retries after 1 and 2); after that each later call makes one attempt and
                // stops.
                if (tryCount < 3) {
                    getPagesForQuery(onError)
                }
            }
        }
    }

    /**
     * Fetches only when nothing is loaded yet, or when the caller asks for more by passing
     * pagination = true.
     */
    fun onAppear(pagination: Boolean = false){
        if (_pages.value.isEmpty() || pagination) {
            safeFetchListInBackground(callback = {})
        }
    }

    /**
     * Base version makes up to three attempts, counted by a local tryCount that is separate from
     * the field. An attempt fails when it throws or when _pages is still empty at the check, and
     * the callback runs once, with pages or an empty list.
     */
    open fun safeFetchListInBackground(
        onError: ((Throwable) -> Unit) = {},
        callback: (List<T>) -> Unit
    ) {
        println("Should attempt to fetch list for $database with query $query")
        viewModelScope.launch(Dispatchers.IO) {
            var tryCount = 0
            var success = false
            while (tryCount < 3 && !success) {
                try {
                    val query = queryModifications()
                    val result = NotionDatabase.parseQuery(database, query)
                    mapResults(result)
                    // The check and the callback run on Main. Since mapResults publishes
                    // asynchronously, the check sees whatever _pages holds when this block runs.
                    withContext(Dispatchers.Main) {
                        if (_pages.value.isNotEmpty()) {
                            success = true
                            callback(_pages.value)
                        } else {
                            tryCount += 1
                        }
                    }
                } catch (e: Exception) {
                    onError(e)
                    tryCount += 1
                }
            }
            // After three failed attempts the callback still gets called, with an empty list.
            if (!success) {
                withContext(Dispatchers.Main) {
                    callback(emptyList())
                }
            }
        }
    }

    /**
     * Each subclass sets the database type and page class, so callers give only a query.
     */
    @Stable
    sealed class Type<T: ParseNotionPage>(database: NotionDatabase.DatabaseType, query: NotionDatabaseQuery, pageType: KClass<T>) : DatabaseViewModel<T>(database, query, pageType) {
        open class JourneyDatabase(query: JourneyQuery, val isCurrentUser: Boolean) : Type<JourneyModel>(
            NotionDatabase.DatabaseType.Journey, query, JourneyModel::class
        ) {
            /**
             * Shared instances are created once, on first access of the companion, all with
             * isCurrentUser = true.
             */
            companion object {
                val sharedToEveryone = JourneyDatabase(JourneyQuery.SuperJourneys, true)
                val auth = JourneyDatabase(JourneyQuery.Auth, true)
                val phi = JourneyDatabase(JourneyQuery.PHI, true)
                val all = listOf(sharedToEveryone, auth, phi)
            }
            val queryName = query.queryName
            var user: User? = null
            /**
             * The user is captured once at construction, and only for current-user instances.
             */
            init {
                if (isCurrentUser) {
                    this.user = User.current()
                }
            }
            /**
             * Makes a single attempt with the constructor query, not queryModifications. Failures
             * go to onError, and the callback is never invoked.
             */
            override fun safeFetchListInBackground(onError: (Throwable) -> Unit, callback: (List<JourneyModel>) -> Unit) {
                viewModelScope.launch(Dispatchers.IO) {
                    try {
                        val result = NotionDatabase.parseQuery(database, query)
                        mapResults(result)
                    } catch (e: Exception) {
                        onError(e)
                    }
                }
            }
            /**
             * After the base call starts publishing, each parse object in the input, duplicates
             * included, is tagged "JourneyModel" and saved in the background.
             */
            override fun mapResults(result: List<ParseNotionPage>) {
                super.mapResults(result)
                result.forEach { page ->
                    page.parseObject.put("subclassName", "JourneyModel")
                    page.parseObject.saveInBackground()
                }
            }
            /**
             * Adds the current user's disqualifiers as a filter. If the user, the qualifier list
             * or its value is null, the query goes out unchanged.
             */
            override fun queryModifications(): NotionDatabaseQuery {
                val user = UserViewModel.current()
                var query = query
                val currentQualifiers = user?.qualifierList?.disQualifiers?.value?.map { it.toQualifierDataObject() }
                currentQualifiers?.let {
                    println("MODIFYING QUERY WITH QUALIFIERS, $it")
                    query = query.containsQualifier(it)
                }
                return query
            }
        }
        class ProviderDatabase(query: NotionDatabaseQuery) : Type<DeprecatedProviderNotionModel>(
            NotionDatabase.DatabaseType.Provider, query, DeprecatedProviderNotionModel::class
        ) {
            companion object {
                val shared = ProviderDatabase(NotionDatabaseQuery.PROVIDERS)
            }
            /**
             * Sends the query unchanged; the println only logs that this override ran.
             */
            override fun queryModifications(): NotionDatabaseQuery {
                println("Number 2 Returning")
                return query
            }
            /**
             * Single attempt. Errors are logged and passed to onError, and the callback is never invoked.
             */
            override fun safeFetchListInBackground(onError: (Throwable) -> Unit, callback: (List<DeprecatedProviderNotionModel>) -> Unit) {
                viewModelScope.launch(Dispatchers.IO) {
                    try {
                        val result = NotionDatabase.parseQuery(database, query)
                        mapResults(result)
                    } catch (e: Exception) {
                        println("Error querying NotionDatabase: ${e.localizedMessage}")
                        onError(e)
                    }
                }
            }
            /**
             * Removes duplicates first, then wraps each page's parse object in
             * DeprecatedProviderNotionModel so the unchecked cast in the base method holds.
             */
            override fun mapResults(result: List<ParseNotionPage>) {
                super.mapResults(result.distinctBy { it.id }.map {
                    DeprecatedProviderNotionModel(it.parseObject)
                })
            }
            /**
             * The base call builds the published models by reflection. This loop separately
             * converts each raw page with subclass name "ProviderModel" and saves it in the
             * background.
             */
            override fun mapResults(result: ResultPage<Page>) {
                super.mapResults(result)
                result.results.forEach {
                    val obj = NotionPage(it).convertToParseObject(database.id, "ProviderModel")
                    // The save callback logs the attempt, and the error if there is one; failures
                    // do not reach onError.
                    obj.saveInBackground { error ->
                        println("attempted to save provider model ${obj["subclassName"]}")
                        error?.let {
                            println("Error saving provider model: ${it.localizedMessage}")
                        }
                    }
                    DeprecatedProviderNotionModel(obj)
                }
            }
        }
        class Unlocks(query: NotionDatabaseQuery) : Type<UnlockModel>(NotionDatabase.DatabaseType.Unlocks, query, UnlockModel::class) {
            companion object {
                val shared = Unlocks(NotionDatabaseQuery.All())
            }
            /**
             * Always sends a fresh All() query, whatever query this instance was constructed with.
             */
            override fun queryModifications(): NotionDatabaseQuery {
                return NotionDatabaseQuery.All()
            }
        }
    }
}
