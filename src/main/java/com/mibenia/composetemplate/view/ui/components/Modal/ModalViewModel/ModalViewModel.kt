/*
 * Bottom-sheet view models built on one show/hide flag held as Compose state. Subclasses add what
 * their sheet needs, such as an insurer choice, a chosen feeling, a pending user action or a new
 * post. ModalType shares single instances of three sheets, and the others are made per use. Hiding
 * only flips the flag, so subclass state stays in place unless a method clears it.
 */
package com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.navigation.NavController

import com.mibenia.composetemplate.model.Feeling.Feeling
import com.mibenia.composetemplate.model.Notion.Page.Insurer.Insurer
import com.mibenia.composetemplate.model.Notion.Page.Insurer.InsurerData
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.SubJourneyModel
import com.mibenia.composetemplate.model.Notion.Page.Unlocks.UnlockModel
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.view.ui.components.User.UserActions.UserActionViewModel
import com.mibenia.composetemplate.view.ui.components.keyboards.keyboardViewModels.KeyboardViewModel
import com.mibenia.composetemplate.view.ui.navigation.MenuNavigationItem

import java.util.Date

/** Visibility of one bottom sheet; ReusableBottomSheet composes its content only while it is shown. */
open class ModalViewModel : ViewModel() {
    /**
     * The mutable state is private behind the read-only showBottomSheet, so only showSheet,
     * hideSheet and their overrides can change visibility.
     */
    private val _showBottomSheet = mutableStateOf(false)
    val showBottomSheet: State<Boolean> = _showBottomSheet

    open fun showSheet() {
        _showBottomSheet.value = true
    }

    open fun hideSheet() {
        _showBottomSheet.value = false
    }

    /** Pull-to-refresh on home: recalculates the current user's sober-time stats and shows them. */
    fun refreshStatsModal() {
        // With no current user or no sober-time model, the calculation is skipped, but the sheet
        // is still shown.
        UserViewModel.current()?.soberTimeViewModel?.calculate()
        showSheet()
    }

    /** Shared sheets, one instance each. */
    object ModalType {
        /**
         * These are created once, when ModalType is first touched, and shared by every screen that
         * uses them.
         */
        val auth = AuthModalViewModel()
        val howAreYouFeeling = HowAreYouFeelingModalViewModel()
        val instructions = InstructionsModalViewModel()
    }

    /** The sign-in sheet; a sub-journey set here is completed, and the sheet hidden, once sign-in succeeds (HandleAuthResultUI). */
    class AuthModalViewModel : ModalViewModel() {
        var subJourneyModel: SubJourneyModel? = null
    }

    /** The resource (unlock) instructions sheet. */
    class InstructionsModalViewModel : ModalViewModel() {
        val unlock: MutableState<UnlockModel?> = mutableStateOf(null)
    }

    class InsurerModalViewModel(val subJourneyModel: SubJourneyModel) : ModalViewModel() {
        val selectedInsurer = mutableStateOf<Insurer?>(null)
        val selectedInsurerType = mutableStateOf<String?>(null)
        val requiresMemberID: Boolean get() = subJourneyModel.requiresMemberID
        val memberIdTextField = KeyboardViewModel()

        fun onInsurerSelected(insurer: Insurer) {
            // Picking a different insurer clears the chosen plan type, while picking the same
            // insurer again keeps it.
            if (selectedInsurer.value != insurer) selectedInsurerType.value = null
            selectedInsurer.value = insurer
        }

        fun onInsurerTypeSelected(type: String) {
            selectedInsurerType.value = type
        }

        /** Null until an insurer and a plan type are chosen. */
        val insurerData: InsurerData?
            get() {
                val insurer = selectedInsurer.value ?: return null
                val type = selectedInsurerType.value ?: return null
                // The member ID is included only when the sub-journey requires it, and it may be
                // empty text.
                val memberID = if (requiresMemberID) memberIdTextField.text.value else null
                return InsurerData(insurer.insurerName ?: "", type, insurer, memberID)
            }

        fun continueWithInsurance() {
            // insurerData is passed as it is, so it is null if no insurer or plan type was chosen.
            subJourneyModel.viewModelForSubJourney().onPromptContinueButtonTapped(insurerData)
        }
    }

    class HowAreYouFeelingModalViewModel : ModalViewModel() {
        val title = mutableStateOf("How are you feeling?")
        var currentFeeling: Feeling? by mutableStateOf(null)

        fun setFeeling(feeling: Feeling) {
            currentFeeling = feeling
        }

        /** Saves the chosen feeling, closes the sheet and continues to the journeys. */
        fun onContinuePressed(navController: NavController) {
            val feeling = currentFeeling ?: return
            feeling.selectedAt = Date()
            // Save errors are only printed; the sheet still closes and the screen still navigates
            // without waiting for the save.
            feeling.saveInBackground { error ->
                if (error != null) println("Error saving feeling: ${error.localizedMessage}")
            }
            // The feeling is cleared so that the next opening starts with no feeling chosen.
            currentFeeling = null
            hideSheet()
            navController.navigate(MenuNavigationItem.Journeys.name)
        }
    }

    /** The edit/delete/flag/block sheet for a post, comment or user; no chosen action shows the list. */
    class UserActionsModalViewModel<T>(val navController: NavController, val targetVM: T) : ModalViewModel() {
        /**
         * This is Compose state, so the sheet switches between the action list and the chosen
         * action's view.
         */
        var userActionVM: UserActionViewModel<T>? by mutableStateOf(null)

        fun cancelAction() {
            userActionVM = null
        }
    }

    class PostIsLiveModalViewModel : ModalViewModel() {
        var post: Post? by mutableStateOf(null)

        /**
         * This overload stores the post before showing the sheet, so the post is available when
         * the sheet composes.
         */
        fun showSheet(post: Post) {
            this.post = post
            showSheet()
        }
    }
}
