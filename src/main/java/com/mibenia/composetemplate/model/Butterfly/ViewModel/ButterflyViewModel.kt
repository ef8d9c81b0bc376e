/*
 * Holds a user's recent outgoing butterflies, which ListViewModel loads through the ButterflyQuery
 * type, and derives two generations of recipients from them. Whenever the count changes,
 * onChangeOfCount rebuilds the recipients from list. fetchSecondGenList then queries butterflies
 * sent by those recipients and publishes both the results and their distinct receivers. That
 * second step reads _recipients as it stands, so it only sees recipients that fetchRecipients has
 * already stored.
 */
package com.mibenia.composetemplate.model.Butterfly.ViewModel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.mibenia.composetemplate.model.Butterfly.Butterfly
import com.mibenia.composetemplate.model.Butterfly.getButterfliesForUser
import com.mibenia.composetemplate.model.Query.QueryType
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.viewmodel.ListViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ButterflyViewModel(val user: User) : ListViewModel<Butterfly>(QueryType.ButterflyQuery(user)) {
    private val _secondGenRecipients = MutableStateFlow<List<User>>(emptyList())
    private val _secondGenList = MutableStateFlow<List<Butterfly>>(emptyList())
    private val _recipients = MutableStateFlow<List<User>>(emptyList())

    val recipients: StateFlow<List<User>> get() = _recipients
    val secondGenRecipients: StateFlow<List<User>> get() = _secondGenRecipients
    val secondGenList: StateFlow<List<Butterfly>> get() = _secondGenList

    val lastSeenCount = mutableStateOf(0)
    val days: MutableState<Int> = mutableStateOf(0)

    /**
     * Unlike fetchRecipients, this keeps a null receiver, which distinctBy collapses to one null
     * entry.
     */
    fun recipients() = list.map { it.receiver }.distinctBy { it?.objectId }

    fun fetchRecipients() {
        viewModelScope.launch {
            val recipients = list.mapNotNull { // Iterate over the butterflies list and map to receivers
                it.receiver
            }.distinctBy {
                // Ensure the recipient's ID is unique based on the objectId
                it.objectId
            }
            _recipients.value = recipients
        }
    }

    override fun onChangeOfCount() {
        super.onChangeOfCount()
        fetchRecipients()
    }

    fun fetchSecondGenList() {
        viewModelScope.launch(Dispatchers.IO) {
            // The query also drops butterflies sent to user and anything older than seven days,
            // capped at 1000 rows.
            val senders = _recipients.value.filterNotNull()
            val querySecondGen = Butterfly.getButterfliesForUser(user, senders.toMutableList())
            val results = try {
                querySecondGen.find()
            } catch (e: Exception) {
                // A failed find leaves the previous second-generation values in place.
                return@launch
            }
            _secondGenList.value = results
            val secondGenRecipients = results.mapNotNull {
                it.receiver
            }.distinctBy {
                // Ensure the recipient's ID is unique based on the objectId
                it.objectId
            }
            _secondGenRecipients.value = secondGenRecipients
        }
    }
}
