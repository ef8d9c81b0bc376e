/*
 * Lists follow records through the shared list view model with live updates on, and reports the
 * list size to an optional callback each time the base class signals a count change.
 */
package com.mibenia.composetemplate.model.FollowObject.ViewModel

import com.mibenia.composetemplate.model.FollowObject.FollowObject
import com.mibenia.composetemplate.model.Query.QueryType
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.viewmodel.ListViewModel
import java.util.Date

class FollowListViewModel(
    queryType: QueryType<FollowObject>,
    val onSetFollowersCount: ((Int) -> Unit )? = null
) : ListViewModel<FollowObject>(queryType) {


    override var enableLiveQuery: Boolean = true

    /**
     * Keeps records created after the current user's lastCheckNewFollowers; without that time it
     * compares against now, so almost nothing counts as recent.
     */
    fun filteredByRecent() = list.filter { followObject ->
        followObject.createdAt.time > (UserViewModel.current()?.lastCheckNewFollowers ?: Date()).time
    }

    override fun onChangeOfCount() {
        super.onChangeOfCount()
        onSetFollowersCount?.invoke(list.count())
    }

}
