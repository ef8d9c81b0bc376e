/*
 * Builds a sub-journey from a Parse object on top of JourneyModel, reading its action type, prompt
 * text, A/B test id and cohort sizes once at construction. It hands out one SubJourneyViewModel
 * per id from a shared cache. It also loads the user's journey completions off the main thread.
 */
package com.mibenia.composetemplate.model.Notion.Page.SubJourney

import com.mibenia.composetemplate.model.JourneyCompletion.JourneyCompletion
import com.mibenia.composetemplate.model.JourneyCompletion.getJourneyCompletionsForUser
import com.mibenia.composetemplate.model.Notion.Page.Journey.JourneyModel
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.ViewModel.SubJourneyViewModel
import com.mibenia.composetemplate.model.User.User
import com.parse.ParseObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SubJourneyModel(parseObject: ParseObject, var superJourney: JourneyModel?) : JourneyModel(parseObject) {

    fun viewModelForSubJourney(): SubJourneyViewModel {
        // Locking the map makes the lookup and insert one step, so concurrent callers for the same
        // id get one instance; the shown code never removes entries.
        synchronized(vms) {
            val vm = vms[this.id]
            if (vm != null) {
                return vm
            } else {
                val viewModel = SubJourneyViewModel(this)
                vms[this.id] = viewModel
                return viewModel
            }
        }
    }

    suspend fun getMostRecentJourneyCompletions(
        forUser: User?
    ): List<JourneyCompletion> {
        // The query runs on the IO dispatcher, and the caller resumes with the list once it
        // finishes.
        return withContext(Dispatchers.IO) {
            val completions = JourneyCompletion.getJourneyCompletionsForUser(forUser, this@SubJourneyModel)
            println("Got completions, size is " + completions.size + " completions for abTestID "+this@SubJourneyModel.abTestID)
            completions
        }
    }

    /**
     * Properties initialise in declaration order, so this raw value must come before actionType; a
     * missing field becomes "" and then a null actionType.
     */
    private val _actionType : String? = parseObject.getString("ActionType")
    val actionType: ActionType? = actionTypeForString(_actionType ?: "")
    val promptButtonName: String = parseObject.getString("PromptButtonName") ?: "Continue"

    val abTestID: String = parseObject.getString("ABTestID") ?: ""

    val contentText: String = parseObject.getString("ContentText") ?: ""

    /**
     * Parse returns false or 0 for absent fields here, so a missing value reads as not required or
     * as a zero cohort.
     */
    val requiresMemberID: Boolean = parseObject.getBoolean("RequiresMemberID")
    val amplitudeStartingCohort: Double = parseObject.getDouble("Amplitude Starting Cohort Size")
    val amplitudeCompletedCohort: Double = parseObject.getDouble("Amplitude Completed Cohort Size")

    val parentRelation: List<String>? = parseObject.getList("Parent item")

    companion object {
        val vms = mutableMapOf<String, SubJourneyViewModel>()
    }

    enum class ActionType {
        SignUp,
        GiveSupport,
        PushNotifications,
        SetSobrietyDate,
        YesOrNo,
        OptIn,
        AddTextDetails,
        Select,
        Insurance,
        Birthday,
        WritePost,
        FollowTopMembers,
        Auth,
        None;
    }

}
