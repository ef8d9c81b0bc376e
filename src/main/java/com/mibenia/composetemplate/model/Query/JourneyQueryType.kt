/*
 * Wraps the Parse query for the journeys a user has completed, using the user's
 * completedJourneyQuery extension, under the name "JourneyForUser".
 */
package com.mibenia.composetemplate.model.Query

import com.mibenia.composetemplate.model.JourneyCompletion.JourneyCompletion
import com.mibenia.composetemplate.model.JourneyCompletion.completedJourneyQuery
import com.mibenia.composetemplate.model.User.User
import com.parse.ParseQuery

sealed class JourneyQueryType(query: ParseQuery<JourneyCompletion>, name: String) :
    QueryType<JourneyCompletion>(query, name) {
    /**
     * The query is built once, when the object is created, and is not part of data class equality.
     */
    data class JourneyForUser(val user: User) :
        JourneyQueryType(user.completedJourneyQuery(), name = "JourneyForUser")
}
