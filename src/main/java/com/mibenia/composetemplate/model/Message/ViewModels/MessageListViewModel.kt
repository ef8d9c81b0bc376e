/*
 * A list view model for messages with live query updates turned on. It logs the query name and the
 * first object's id each time the count changes.
 */
package com.mibenia.composetemplate.model.Message.ViewModels

import com.mibenia.composetemplate.model.Message.Message
import com.mibenia.composetemplate.model.Query.MessageQueryType
import com.mibenia.composetemplate.viewmodel.ListViewModel

class MessageListViewModel(queryType: MessageQueryType): ListViewModel<Message>(queryType) {
    override var enableLiveQuery: Boolean = true
    companion object { }
    override fun onChangeOfCount() {
        super.onChangeOfCount()
        println("FIRST OBJECT FOR QUERY: ${queryType.name} ${list.firstOrNull()?.objectId}")
    }
}
