/*
 * Lists the given user's journey completions through the shared list view model, using the
 * JourneyForUser query.
 */
package com.mibenia.composetemplate.model.JourneyCompletion

import com.mibenia.composetemplate.model.Query.JourneyQueryType
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.utility.Print
import com.mibenia.composetemplate.utility.SafePrint
import com.mibenia.composetemplate.viewmodel.ListViewModel

class CompletedJourneysViewModel(val user: User) :
    ListViewModel<JourneyCompletion>(JourneyQueryType.JourneyForUser(user)) {

    override fun onChangeOfCount() {
        // Calls the base first, so its count handling runs before the new size is logged.
        super.onChangeOfCount()
        SafePrint("Completed Journeys Count Changed ${list.size}", listOf(Print.DebugTags.JOURNEY_COMPLETIONS))
    }
}
