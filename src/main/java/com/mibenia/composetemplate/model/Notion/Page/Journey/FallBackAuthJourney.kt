/*
 * Describes a fixed sign-in journey page used in place of a Notion-loaded one. It holds constant
 * prompt text and a button label. On the continue tap it shows the auth modal, then logs an
 * analytics event.
 */
package com.mibenia.composetemplate.model.Notion.Page.Journey

import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.Services.Analytics.logEvent
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel

class FallBackAuthJourney {

    enum class Type {
        AUTH
    }

    val type: Type = Type.AUTH

    val creatorImageUrl: String = DEFAULT_CREATOR_IMAGE_URL

    var welcomeString =  "👋 Welcome to Sober Sidekick," + "\n" + "I built this app because my addiction thrives in isolation, and I wanted to show as many people as possible that" + "\n" + "You're never alone 🙏"

    /**
     * Copied once at construction, so later changes to welcomeString do not reach contentText.
     */
    val contentText = welcomeString

    val promptButtonName = "Get Started"

    val creatorName = "Sam"

    val authModalViewModel = ModalViewModel.ModalType.auth

    fun onPromptContinueButtonTapped(){
        this.authModalViewModel.showSheet()
        SidekickAnalytics.shared.logEvent("Journey Prompt Continue Pressed")
    }
}
