/*
 * Drives one sub-journey prompt page by turning taps on the prompt into whatever the page's action
 * type calls for, saving the user's answer and marking the journey step complete. The continue and
 * opt-out handlers log analytics and then go through actionForSubJourney. That method either opens
 * a sheet or picker whose result comes back later, or saves a value to the current user straight
 * away. Insurance and demographic answers are saved in the background, toggle loading, and call
 * onJourneyStepCompleted only on success, which hands the answer to the page and hides the shared
 * action modal. Separate flows expose the page's unlock and its cached journey completion lists.
 */
package com.mibenia.composetemplate.model.Notion.Page.SubJourney.ViewModel

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.Services.Analytics.logEvent
import com.mibenia.composetemplate.Services.Analytics.setAttributesToAnalytics
import com.mibenia.composetemplate.model.Comment.Comment
import com.mibenia.composetemplate.model.JourneyCompletion.JourneyCompletion
import com.mibenia.composetemplate.model.Notion.Page.Insurer.InsurerData
import com.mibenia.composetemplate.model.Notion.Page.Journey.metaDataForPrompt
import com.mibenia.composetemplate.model.Notion.Page.PageViewModel
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.SubJourneyModel
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.SubJourneyModel.ActionType
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.getUnlock
import com.mibenia.composetemplate.model.Notion.Page.Unlocks.UnlockModel
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel.EditProfileFormViewModel
import com.mibenia.composetemplate.view.ui.components.Journey.JourneyModalViewModel.ActionJourneyModalViewModel
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel
import com.mibenia.composetemplate.view.ui.components.keyboards.keyboardViewModels.DemographicsKeyboardViewModel
import java.util.Date
import java.util.concurrent.locks.ReentrantLock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class SubJourneyViewModel(page: SubJourneyModel) : PageViewModel<SubJourneyModel>(page, SubJourneyModel::class) {
    /**
     * Refers to ModalType.auth instead of building a new ModalViewModel as postModalViewModel
     * does; the SignUp branch writes the page onto it before showing it.
     */
    val authModalViewModel = ModalViewModel.ModalType.auth
    val keyboardViewModel = DemographicsKeyboardViewModel(page)
    val insurerModalViewModel = ModalViewModel.InsurerModalViewModel(page)
    /**
     * True while an insurer or demographic save is in flight; it is set before saveInBackground
     * and cleared in its callback whether or not the save failed.
     */
    val loading = mutableStateOf(false)
    
    private val _unlockModel = MutableStateFlow<UnlockModel?>(null)
    val unlockModel: StateFlow<UnlockModel?> = _unlockModel.asStateFlow()
    
    val postModalViewModel = ModalViewModel()
    
    class IsCompleteStatus(val isComplete: Boolean, val isLoading: Boolean)
    /**
     * Starts as not complete and still loading, so the UI can tell "not checked yet" apart from a
     * checked, incomplete step.
     */
    val completionStatus = mutableStateOf(IsCompleteStatus(false, true))
    
    /**
     * Holds completions fetched with no user, while _myJourneyCompletions holds those fetched for
     * a given user; each list also serves as the cache that fetchMostRecentJourneyCompletions
     * checks.
     */
    private val _mostRecentJourneyCompletions = MutableStateFlow<List<JourneyCompletion>>(emptyList())
    val mostRecentJourneyCompletions: StateFlow<List<JourneyCompletion>> = _mostRecentJourneyCompletions.asStateFlow()
    
    private val _myJourneyCompletions = MutableStateFlow<List<JourneyCompletion>>(emptyList())
    val myJourneyCompletions: StateFlow<List<JourneyCompletion>> = _myJourneyCompletions.asStateFlow()
    
    // Private synchronization primitive
    private val completionLock = ReentrantLock()

    // Fetch unlock from getUnlock function
    suspend fun fetchUnlock() {
        // Runs in the caller's coroutine, and unlockModel stays null until this returns.
        _unlockModel.value = page.getUnlock()
    }

    fun onOptOutTapped() {
        println("onOptOutTapped")
        SidekickAnalytics.shared.logEvent("Journey Prompt Opted Out", page.metaDataForPrompt())
        // Opting out still completes the step, with optIn set to false rather than left null.
        onJourneyStepCompleted(insuranceData = null, comment = null, optIn = false, post = null, date = null, birthday = null)
    }

    fun onPromptContinueButtonTapped(value: Any? = null) {
        SidekickAnalytics.shared.logEvent("Journey Prompt Continue Pressed", page.metaDataForPrompt())
        println("onPromptContinueButtonTapped")
        // value matters only to the Select and Insurance branches; the TextField case reads the
        // keyboard text instead.
        actionForSubJourney(value)
    }

    fun fetchMostRecentJourneyCompletions(forUser: User?) {
        println("fetchMostRecentJourneyCompletions, Should get most recent journey completions")
        // If we've already fetched data for this user type, return
        if (forUser != null && myJourneyCompletions.value.isNotEmpty()) return
        if (forUser == null && mostRecentJourneyCompletions.value.isNotEmpty()) return
        
        // Only fetch if this is a relevant action type
        if (page.actionType != ActionType.WritePost && page.actionType != ActionType.SetSobrietyDate) return
        println("fetchMostRecentJourneyCompletions, list is empty fetching data")
        
        // Only WritePost and SetSobrietyDate pages get this far; the fetch itself runs on the IO
        // dispatcher.
        viewModelScope.launch(Dispatchers.IO) {
            val completions = page.getMostRecentJourneyCompletions(forUser)
            
            // Only update if we have data
            if (completions.isEmpty()) return@launch
            
            // forUser decides which list is written, so a user-specific fetch never overwrites the
            // shared most-recent list.
            mutex.withLock {
                if (forUser != null) {
                    _myJourneyCompletions.value = completions
                } else {
                    _mostRecentJourneyCompletions.value = completions
                }
            }
        }
    }

    suspend fun isCompletedAsync(): Boolean {
        return withContext(Dispatchers.IO) {
            val currentUser = UserViewModel.current() ?: return@withContext false
            
            // Both id lists need completedJourneysList. If it is null the result is false before
            // the Birthday and Google checks are reached, even for a user who has a birthday.
            val completedJourneyIds = currentUser.completedJourneysList?.list?.mapNotNull { it.notionID } ?: return@withContext false
            val completedJourneyABTestIds = currentUser.completedJourneysList?.list?.mapNotNull { it.abTestID } ?: return@withContext false
            
            // Special case for Birthday page
            if (page.actionType == ActionType.Birthday) {
                // Birthday pages count as complete from the user's saved birthday alone, ignoring
                // the completed id lists.
                return@withContext User.current()?.birthday != null
            }
            
            // Special case for Google Sign-In
            if (User.current()?.googleSignIn == true && page.googleAuthProvided) {
                // A Google sign-in user completes any page flagged googleAuthProvided without it
                // appearing in either list.
                return@withContext true
            }
            
            // A match on either the page's own id or its (non-empty) abTestID counts as completion.
            return@withContext completedJourneyIds.contains(page.id) || (page.abTestID.isNotEmpty() && completedJourneyABTestIds.contains(page.abTestID))
        }
    }

    fun actionForSubJourney(value: Any? = null) {
        when (page.actionType) {
            ActionType.SignUp -> {
                // The page is set before showSheet so the auth sheet knows which sub-journey it is
                // completing.
                authModalViewModel.subJourneyModel = page
                authModalViewModel.showSheet()
            }
            
            ActionType.WritePost -> {
                println("ACTION LOGIC SET FOR SUB JOURNEY ACTION TYPE = ${page.actionType}")
                println("should show sheet")
                // The first-post flag is saved eventually rather than awaited, so the sheet opens
                // without waiting for the save.
                User.current()?.sawFirstPostPrompt = true
                User.current()?.saveEventually()
                // Same pattern on the shared default modal: assign the page, then open its post
                // sheet.
                ActionJourneyModalViewModel.default.subJourneyModel = page
                ActionJourneyModalViewModel.default.postModalViewModel.showSheet()
            }
            
            ActionType.PushNotifications -> {
                println("ACTION LOGIC SET FOR SUB JOURNEY ACTION TYPE = ${page.actionType}")
                requestPushNotifications()
            }
            
            ActionType.SetSobrietyDate -> {
                println("ACTION LOGIC SET FOR SUB JOURNEY ACTION TYPE = ${page.actionType}")
                // The callback is installed on the shared form view model before the picker opens,
                // replacing any earlier one. The chosen date goes in as date here, whereas the
                // Birthday branch passes it as birthday.
                EditProfileFormViewModel.shared.onDateChanged = { date ->
                    onJourneyStepCompleted(insuranceData = null, comment = null, optIn = null, post = null, date = date, birthday = null)
                }
                EditProfileFormViewModel.shared.openSoberDatePicker()
            }
            
            ActionType.OptIn -> {
                println("ACTION LOGIC SET FOR SUB JOURNEY ACTION TYPE = ${page.actionType}")
                onJourneyStepCompleted(insuranceData = null, comment = null, optIn = true, post = null, date = null, birthday = null)
            }
            
            ActionType.Select -> {
                println("ACTION LOGIC SET FOR SUB JOURNEY ACTION TYPE = ${page.actionType}")
                // A null value does nothing; a non-null one is saved under the page's userField.
                value?.let { actionForDemographic(value = it) }
            }
            
            ActionType.Birthday -> {
                println("ACTION LOGIC SET FOR SUB JOURNEY ACTION TYPE = ${page.actionType}")
                EditProfileFormViewModel.shared.onDateChanged = { date ->
                    onJourneyStepCompleted(insuranceData = null, comment = null, optIn = null, post = null, date = null, birthday = date)
                }
                EditProfileFormViewModel.shared.openBirthdayPicker()
            }
            
            ActionType.Insurance -> {
                println("ACTION LOGIC SET FOR SUB JOURNEY ACTION TYPE = ${page.actionType}")
                (value as? InsurerData)?.let {
                    actionForInsurance(insurerData = it)
                    viewModelScope.launch {
                        // Sheet state is changed on the Main dispatcher.
                        withContext(Dispatchers.Main) {
                            insurerModalViewModel.hideSheet()
                        }
                    }
                } ?: viewModelScope.launch {
                    withContext(Dispatchers.Main) {
                        insurerModalViewModel.showSheet()
                    }
                }
            }
            
            else -> {
                // Types without their own branch still save the keyboard text when the page's tag
                // contains "TextField"; the log line below prints either way.
                if (page.tagContains("TextField")) {
                    actionForDemographic(value = keyboardViewModel.text.value)
                }
                println("DOING NOTHING *********** ACTION LOGIC NOT SET FOR SUB JOURNEY ACTION TYPE = ${page.actionType}")
            }
        }
    }

    fun actionForInsurance(insurerData: InsurerData) {
        // With no signed-in user nothing is written and loading is left untouched.
        val currentUser = User.current() ?: return
        loading.value = true
        
        currentUser.put("CMS_Insurer", insurerData.name)
        currentUser.put("CMS_InsurerType", insurerData.type)
        
        // The member ID is written only when present, so a save without one leaves any earlier
        // CMS_InsurerMemberID value on the user.
        if (insurerData.memberID != null) {
            currentUser.put("CMS_InsurerMemberID", insurerData.memberID)
        }
        
        currentUser.saveInBackground { error ->
            loading.value = false
            if (error != null) {
                println("Error saving insurer data: ${error.localizedMessage}")
            } else {
                // Analytics attributes are set and the step is completed only after a successful
                // save.
                SidekickAnalytics.shared.setAttributesToAnalytics("CMS_InsurerType", insurerData.type)
                SidekickAnalytics.shared.setAttributesToAnalytics("CMS_Insurer", insurerData.name)
                
                // Complete the journey step
                onJourneyStepCompleted(
                    insuranceData = insurerData,
                    comment = null,
                    optIn = null,
                    post = null,
                    date = null,
                    birthday = null
                )
            }
        }
    }

    /**
     * Completes the Journey Step
     * @param value The value of the demographic selection
     * If coming from keyboardViewModel text field, use keyboardViewModel.text.value
     */
    fun actionForDemographic(value: Any) {
        val currentUser = User.current() ?: return
        // A page with no userField returns before anything is written or loading is set.
        val userField = page.userField ?: return
        
        // The key is "CMS_" plus the page's userField, so userField "Gender" gives "CMS_Gender";
        // the same key is used for the analytics attribute after the save.
        currentUser.put("CMS_$userField", value)
        loading.value = true
        
        // As in actionForInsurance, a failed save neither completes the step nor sends the
        // attribute.
        currentUser.saveInBackground { error ->
            loading.value = false
            if (error != null) {
                println("Error saving demographic data: ${error.localizedMessage}")
            } else {
                // Unlike actionForInsurance, the step is completed here before the analytics
                // attribute is sent.
                onJourneyStepCompleted(insuranceData = null, comment = null, optIn = null, post = null, date = null, birthday = null)
                SidekickAnalytics.shared.setAttributesToAnalytics("CMS_$userField", value)
            }
        }
    }

    fun onJourneyStepCompleted(
        comment: Comment? = null,
        insuranceData: InsurerData? = null,
        post: Post? = null,
        date: Date? = null,
        birthday: Date? = null,
        optIn: Boolean? = null
    ) {
        // Arguments are passed by name, so callers may list them in any order; each caller in this
        // class fills at most one of them.
        page.onJourneyStepCompleted(
            comment = comment,
            insuranceData = insuranceData,
            post = post,
            optIn = optIn,
            date = date,
            birthday = birthday
        )
        // Hides the shared action modal after every completion, including ones that never opened
        // it.
        ActionJourneyModalViewModel.default.hideSheet()
    }

    fun onJourneyPresented() {
        // Only logs the event; nothing is marked or loaded here.
        SidekickAnalytics.shared.logEvent("Journey Prompt Presented", page.metaDataForPrompt())
    }
}
