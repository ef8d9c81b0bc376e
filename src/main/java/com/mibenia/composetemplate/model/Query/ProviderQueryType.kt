/*
 * Narrows QueryType to ProviderModel queries; its one case builds the query for a user when
 * constructed and labels it with a fixed name.
 */
package com.mibenia.composetemplate.model.Query

import com.mibenia.composetemplate.model.Provider.ProviderModel
import com.mibenia.composetemplate.model.Provider.providersForUser
import com.mibenia.composetemplate.model.User.User
import com.parse.ParseQuery

sealed class ProviderQueryType(query: ParseQuery<ProviderModel>, name: String) : QueryType<ProviderModel>(query, name) {

    data class ProviderForUser(val user: User) : ProviderQueryType(ProviderModel.providersForUser(user), "ProviderForUser")
}
