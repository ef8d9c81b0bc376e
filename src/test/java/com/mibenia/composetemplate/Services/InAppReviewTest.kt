package com.mibenia.composetemplate.Services

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.mibenia.composetemplate.MainActivity
import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.idleUntil
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.parseRest
import com.mibenia.composetemplate.signUpFreshUser
import com.mibenia.composetemplate.viewmodel.AppViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The write-review popup shows past the skeleton's MinPostsForReview; "Not Really" sets the opt-out, which reaches the server (saved eventually), and the popup stays away; "I'm Loving It" asks the Play review library. Needs the backend. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi")
class InAppReviewTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun popupShown() = rule.onAllNodesWithText("Not Really").fetchSemanticsNodes().isNotEmpty()

    private fun showPopup(): User {
        val me = signUpFreshUser()
        rule.waitUntil(20_000) { AppViewModel.shared.currentUserViewModel.value != null }
        rule.runOnUiThread { AppViewModel.shared.currentUserViewModel.value?.postViewCount = 50 } // past the skeleton's MinPostsForReview
        rule.waitUntil(20_000) { popupShown() }
        return me
    }

    @Test
    fun optingOutHidesTheReviewPopupForGood() {
        val me = showPopup()
        rule.onNodeWithText("Not Really").performClick()
        rule.waitUntil(5_000) { !popupShown() }
        assertEquals(true, User.current()?.googlePlayReviewRequested)
        idleUntil("the opt-out on the server") {
            parseRest("users/${me.objectId}", headers = mapOf("X-Parse-Master-Key" to "local-master-key")).optBoolean("requestedGooglePlayReview")
        }

        rule.runOnUiThread { AppViewModel.shared.currentUserViewModel.value?.postViewCount = 60 }
        rule.waitForIdle()
        assertTrue(!popupShown())
    }

    /** "I'm Loving It" asks the Play review library's ReviewManager. With no Play Store here it answers
     *  PLAY_STORE_NOT_FOUND: the popup closes and, as the code says, nothing is recorded. */
    @Test
    fun lovingItAsksThePlayReviewLibrary() {
        showPopup()
        rule.onNodeWithText("I'm Loving It").performClick()
        rule.waitUntil(20_000) { !popupShown() }
        val events = SidekickAnalytics.shared.loggedEvents
        idleUntil("the review library's answer") { events.containsKey("Error_Google_Review") && events.containsKey("InApp_Review_Failure") }
        assertEquals(false, User.current()?.googlePlayReviewRequested)
    }
}
