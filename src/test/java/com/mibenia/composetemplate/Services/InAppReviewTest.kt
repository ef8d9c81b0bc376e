package com.mibenia.composetemplate.Services

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.mibenia.composetemplate.MainActivity
import com.mibenia.composetemplate.model.User.User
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

/** J31: "Not Really" on the write-review popup sets the opt-out (saved eventually), and the popup stays away after more post views. Needs the backend. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi")
class InAppReviewTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun optingOutHidesTheReviewPopupForGood() {
        signUpFreshUser()
        fun popupShown() = rule.onAllNodesWithText("Not Really").fetchSemanticsNodes().isNotEmpty()
        rule.waitUntil(20_000) { AppViewModel.shared.currentUserViewModel.value != null }
        rule.runOnUiThread { AppViewModel.shared.currentUserViewModel.value?.postViewCount = 50 } // past the skeleton's MinPostsForReview
        rule.waitUntil(20_000) { popupShown() }

        rule.onNodeWithText("Not Really").performClick()
        rule.waitUntil(5_000) { !popupShown() }
        assertEquals(true, User.current()?.googlePlayReviewRequested)

        rule.runOnUiThread { AppViewModel.shared.currentUserViewModel.value?.postViewCount = 60 }
        rule.waitForIdle()
        assertTrue(!popupShown())
    }
}
