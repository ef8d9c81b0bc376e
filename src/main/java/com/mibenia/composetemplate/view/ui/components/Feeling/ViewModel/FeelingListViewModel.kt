/*
 * Loads one user's feelings through the shared list view model, ordered by creation time, and can
 * also return them with the most recently selected first.
 */
package com.mibenia.composetemplate.view.ui.components.Feeling.ViewModel

import com.mibenia.composetemplate.model.Feeling.Feeling
import com.mibenia.composetemplate.model.Query.FeelingQueryType
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.viewmodel.ListViewModel

class FeelingListViewModel(
    user: User
) : ListViewModel<Feeling>(queryType = FeelingQueryType.FeelingsForUser(user)) {
    override var orderByCreatedAt: Boolean = true
    fun sortedBySelectedAt(): List<Feeling> {
        // sortedByDescending returns a new list, so the order of list itself does not change.
        return list.sortedByDescending { it.selectedAt }
    }

    override fun onChangeOfCount() {
        super.onChangeOfCount()
    }
}
