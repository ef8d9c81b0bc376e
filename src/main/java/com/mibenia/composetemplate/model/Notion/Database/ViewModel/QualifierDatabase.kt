/*
 * Loads qualifier pages for one user through a Notion-database view model and splits them into the
 * user's qualifiers and disqualifiers. checkQualifiersForUser runs the fetch on the IO dispatcher.
 * On success it fills userQualifiers, passes that list to the user, fills disQualifiers and hands
 * userQualifiers to the callback. Both state lists stay empty until a fetch succeeds.
 */
package com.mibenia.composetemplate.model.Notion.Database.ViewModel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.mibenia.composetemplate.model.Notion.Database.NotionDatabase
import com.mibenia.composetemplate.model.Notion.Database.NotionDatabaseQuery
import com.mibenia.composetemplate.model.Notion.Page.Qualifier.QualifierModel
import com.mibenia.composetemplate.model.Notion.Page.Qualifier.disQualified
import com.mibenia.composetemplate.model.Notion.Page.Qualifier.qualifiedFilter
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.setQualifiersForUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QualifierDatabase(override val query: NotionDatabaseQuery, val user: User) :
    DatabaseViewModel.Type<QualifierModel>(
        NotionDatabase.DatabaseType.QualifierModel,
        query,
        QualifierModel::class
    ) {

    /**
     * Observable lists that are replaced, not appended to, on each successful fetch:
     * userQualifiers holds the qualifiedFilter result and disQualifiers the disQualified result
     * for the same list.
     */
    val userQualifiers: MutableState<List<QualifierModel>> = mutableStateOf(listOf<QualifierModel>())
    val disQualifiers: MutableState<List<QualifierModel>> = mutableStateOf(listOf<QualifierModel>())


    /**
     * Returns at once; the callback runs later on the coroutine's thread and only from the success
     * lambda, so a failed fetch never reaches it.
     */
    fun checkQualifiersForUser(callback: (List<QualifierModel>) -> Unit) {
        println("checkQualifiersForUser: Start")
        
        // Start the coroutine in the IO dispatcher
        viewModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.IO) {
                try {
                    // Fetch list of qualifier items in the background thread
                    safeFetchListInBackground({ error ->
                        println("Error fetching qualifiers: ${error.localizedMessage}")
                    }, { list ->
                        // Process filtered qualifiers
                        userQualifiers.value = list.qualifiedFilter(user)
                        // userQualifiers is assigned first so that setQualifiersForUser receives
                        // the filtered list, not the raw fetch result.
                        user.setQualifiersForUser(userQualifiers.value)
                        disQualifiers.value = list.disQualified(user)
                        println("QUALIFIERS: got in viewmodel ${list.size}")
                        
                        // Log each Qualifier's name
                        for (qualifier in list) {
                            println("QUALIFIERS: ${qualifier.toQualifierDataObject().name}")
                        }

                        // Callback with user-specific qualifiers
                        callback(userQualifiers.value)
                    })
                } catch (e: Exception) {
                    // Only exceptions that propagate out of safeFetchListInBackground land here;
                    // they are logged and the callback is not called.
                    println("checkQualifiersForUser: Error occurred - ${e.localizedMessage}")
                }
            }
        }

        // Printed right after the launch, so it normally appears before the fetch has finished.
        println("checkQualifiersForUser: End")
    }
}
