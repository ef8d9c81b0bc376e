/*
 * Runs a debounced username search. Each text change cancels the pending job, then loadList runs
 * after 500 ms with a query that modifyQuery narrows to usernames matching the escaped text.
 * prefix holds how many results to show: it starts at 3 and showMore raises it. listIsVisible
 * holds whether the list is visible.
 */
package com.mibenia.composetemplate.view.ui.components.User.Search

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope

import com.mibenia.composetemplate.model.Query.UserQueryType
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.viewmodel.ListViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SearchUsersViewModel : ListViewModel<User>(UserQueryType.SearchUser("")) {
    companion object {
        /**
         * Callers that use this companion instance share one set of search text, results and
         * prefix.
         */
        val shared = SearchUsersViewModel()
    }

    override val replaceContentsOfList: Boolean = true

    private var searchJob: Job? = null

    val searchString: MutableState<String> = mutableStateOf("")
    val prefix: MutableState<Int> = mutableStateOf(3)
    val listIsVisible: MutableState<Boolean> = mutableStateOf(false)

    override var enableLiveQuery: Boolean = false
    override var orderByCreatedAt: Boolean = false

    override fun modifyQuery() {
        super.modifyQuery()
        // Case-insensitive match on the username
        query.whereMatches("username", escapeRegex(searchString.value), "i")
    }

    private fun escapeRegex(text: String): String =
        text.replace(Regex("[\\\\^$.|?*+()\\[\\]{}]"), "\\\\$0")

    fun onSearchTextChanged(newText: String) {
        setVisibility(true)

        when (newText.length) {
            // Empty text runs no query: it stops any pending search, clears the results and resets
            // prefix, and searchString keeps its last value.
            0 -> {
                searchJob?.cancel()
                isLoading.value = false
                list.clear()
                prefix.value = 3
                return
            }
            else -> {
                prefix.value = 3
                isLoading.value = true
                searchString.value = newText
                searchJob?.cancel()
                // Debounce: wait before querying so fast typing cancels earlier searches
                searchJob = viewModelScope.launch(Dispatchers.Default) {
                    System.out.println("Searching for $newText")
                    delay(500)
                    loadList()
                }
            }
        }
    }

    fun showMore() {
        // With 10 results, prefix goes 3, 6, 9 and then 10, because 9 + 3 is not below 10; with 2
        // results it drops straight to 2.
        if (prefix.value + 3 < list.size) {
            prefix.value += 3
        } else {
            prefix.value = list.size
        }
    }

    fun setVisibility(isVisible: Boolean) {
        listIsVisible.value = isVisible
    }
}
