/*
 * Decides whether the onboarding sheet shows, based on the current user's fields. It checks on
 * construction and in showPromptIfNecessary, and stays closed while the auth modal's sheet is up.
 * hideIfNecessary closes it once nothing is left to prompt for.
 */
package com.mibenia.composetemplate.view.ui.components.Journey.JourneyModalViewModel

import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel

class OnboardingJourneyViewModel: JourneyModalViewModel() {
    init {
        showPromptIfNecessary()
    }

    fun showPromptIfNecessary() {
        if (ModalViewModel.ModalType.auth.showBottomSheet.value) {
            return
        }

        if (shouldShowPrompt()) {
            showSheet()
        }
    }

    fun hasPushStatus(): Boolean {
        println("Current user push status is ${User.current()?.pushGranted}")
        // Any stored value, granted or refused, counts; only null counts as missing.
        return (User.current()?.pushGranted != null)
    }

    fun hasSobrietyDate(): Boolean {
        println("Current user sobriety date is ${User.current()?.sobrietyDate}")
        return (User.current()?.sobrietyDate != null)
    }

    fun sawFirstPostPrompt(): Boolean {
        println("Current user saw first post prompt is ${User.current()?.sawFirstPostPrompt}")
        // With no current user this counts as seen, but the other two checks read null then, so
        // the prompt still shows.
        return User.current()?.sawFirstPostPrompt ?: true
    }

    fun shouldShowPrompt(): Boolean {
        // Example: push status set and sobriety date null gives hasSobrietyDate false, so the
        // result is true and the sheet is shown.
        return !hasPushStatus() || !hasSobrietyDate() || !sawFirstPostPrompt()
    }

    fun hideIfNecessary() {
        if (!shouldShowPrompt()) {
            hideSheet()
        }
    }
}
