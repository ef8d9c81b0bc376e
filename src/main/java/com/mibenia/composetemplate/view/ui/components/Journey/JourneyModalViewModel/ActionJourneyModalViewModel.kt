/*
 * Keeps the sub-journey step shown in the action sheet and ties the sheet's visibility to it.
 * Setting a step opens the sheet, clearing it closes the sheet, and hiding the sheet clears the
 * step. launchJourneyAction reaches the shown step's own view model.
 */
package com.mibenia.composetemplate.view.ui.components.Journey.JourneyModalViewModel

import androidx.compose.runtime.mutableStateOf

import com.mibenia.composetemplate.model.Notion.Page.SubJourney.SubJourneyModel
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel

class ActionJourneyModalViewModel: JourneyModalViewModel() {
    companion object {
        val default = ActionJourneyModalViewModel()
    }

    private val _subJourneyModel = mutableStateOf<SubJourneyModel?>(null)
    var subJourneyModel: SubJourneyModel?
        get() = _subJourneyModel.value
        set(value) {
            _subJourneyModel.value = value

            if (value != null) {
                showSheet()
            } else {
                hideSheet()
            }
        }

    val postModalViewModel = ModalViewModel()

    /** Readies the shown step: loads the unlock it leads to, which its card shows once the step is done. */
    suspend fun launchJourneyAction() {
        subJourneyModel?.viewModelForSubJourney()?.fetchUnlock()
    }

    override fun hideSheet() {
        super.hideSheet()
        // Writes the backing state, not the property, because the setter's null branch calls
        // hideSheet again and would recurse without end.
        _subJourneyModel.value = null
    }
}
