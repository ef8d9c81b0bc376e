/*
 * A list view model of User that queries QueryType.TopUser by default, with live querying enabled.
 */
package com.mibenia.composetemplate.model.User.ViewModel

import com.mibenia.composetemplate.model.Query.QueryType
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.viewmodel.ListViewModel

class TopUserListViewModel(queryType: QueryType<User> = QueryType.TopUser): ListViewModel<User>(queryType) {
    override var enableLiveQuery: Boolean = true
}
