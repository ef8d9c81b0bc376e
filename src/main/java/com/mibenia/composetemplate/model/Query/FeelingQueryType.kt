/*
 * Wraps the Parse query for one user's feelings and gives it to QueryType under the name
 * "FeelingsForUser".
 */
package com.mibenia.composetemplate.model.Query

import com.mibenia.composetemplate.model.Feeling.Feeling
import com.mibenia.composetemplate.model.Feeling.feelingsForUser
import com.mibenia.composetemplate.model.User.User
import com.parse.ParseQuery

sealed class FeelingQueryType(query: ParseQuery<Feeling>, name: String) : QueryType<Feeling>(query, name) {
    /**
     * Equality depends only on the user.
     */
    data class FeelingsForUser(val user: User) :
        FeelingQueryType(Feeling.feelingsForUser(user), name = "FeelingsForUser")
}
