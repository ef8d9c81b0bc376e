/*
 * Configures a keyboard whose next action passes control to the sub-journey's view model once the
 * text is non-empty. The sub-journey model is passed in, and each validity check also refreshes
 * the continue-button flag.
 */
package com.mibenia.composetemplate.view.ui.components.keyboards.keyboardViewModels

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.ImeAction

import com.mibenia.composetemplate.model.Notion.Page.SubJourney.SubJourneyModel

class DemographicsKeyboardViewModel(
    val subJourneyModel: SubJourneyModel
) : KeyboardViewModel() {

    override fun isValid(): Boolean {
        showContinueButton.value = text.value.isNotEmpty()
        return text.value.isNotEmpty()
    }

    /**
     * Empty text stops here without advancing; otherwise the sub-journey's continue handler runs.
     */
    override var onNext: (() -> Unit)? = {
        if(isValid()) {
            subJourneyModel.viewModelForSubJourney().onPromptContinueButtonTapped()
        }
    }

    override val sendButtonType: SendButtonType = SendButtonType.Send

    override val icon: ImageVector
        get() = Icons.Default.Lock

    override val imeAction: ImeAction
        get() = ImeAction.Default
}
