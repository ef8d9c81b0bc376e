/*
 * Narrows QueryType to User queries; each case builds its query from a User helper when
 * constructed, and SearchUser compares equal by its search string alone.
 */
package com.mibenia.composetemplate.model.Query

import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.searchUserQuery
import com.mibenia.composetemplate.model.User.topUserQuery
import com.parse.ParseQuery

sealed class UserQueryType(query: ParseQuery<User>, name: String) : QueryType<User>(query, name) {

    data class SearchUser(val searchString: String) : UserQueryType(User.searchUserQuery(searchString), "SearchUser")

    data object TopUser : UserQueryType(User.topUserQuery(), "TopUser")
}
