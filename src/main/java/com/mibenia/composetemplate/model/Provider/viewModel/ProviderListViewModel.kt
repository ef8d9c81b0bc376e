/*
 * Lists providers for one user: the base ListViewModel is built with a ProviderForUser query for
 * that user, and every updated object is handed to addUnique on the list after the base class
 * handles it.
 */
package com.mibenia.composetemplate.model.Provider.viewModel

import com.mibenia.composetemplate.model.Provider.ProviderModel
import com.mibenia.composetemplate.model.Query.ProviderQueryType
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.view.ui.addUnique
import com.mibenia.composetemplate.viewmodel.ListViewModel

class ProviderListViewModel(val user: User) : ListViewModel<ProviderModel>(
    queryType = ProviderQueryType.ProviderForUser(
        user
    )
) {

    override fun onUpdate(parseObject: ProviderModel) {
        super.onUpdate(parseObject)
        list.addUnique(listOf(parseObject), viewModel = this)
    }
}
