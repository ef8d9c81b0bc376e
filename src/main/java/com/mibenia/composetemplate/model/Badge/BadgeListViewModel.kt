/*
 * Lists badges for a badge query through the generic list view model, with live query updates
 * turned off.
 */
package com.mibenia.composetemplate.model.Badge

import com.mibenia.composetemplate.model.Query.BadgeQueryType
import com.mibenia.composetemplate.viewmodel.ListViewModel

class BadgeListViewModel(
    query: BadgeQueryType
) : ListViewModel<Badge>(query) {

    override var enableLiveQuery: Boolean = false

    companion object {
    }
}
