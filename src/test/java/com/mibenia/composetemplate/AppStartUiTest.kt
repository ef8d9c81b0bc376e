/*
 * UI tests that start the app through AppUiTest's rule. One checks that the bottom bar's five
 * labels and a home-screen control are present. The other checks that, when signed out, the auth
 * sheet opens by itself and a tap on the overlay opens it again after it is closed.
 */
package com.mibenia.composetemplate

import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import com.mibenia.composetemplate.view.ui.components.Journey.JourneyModalViewModel.JourneyModalViewModel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi")
class AppStartUiTest : AppUiTest() {
    // MainActivity starts Parse and shows the home screen with its bottom bar.
    @Test
    fun startShowsHomeWithBottomBar() {
        for (label in listOf("Home", "Chats", "Post", "Resources", "Profile")) {
            // useUnmergedTree reaches the label's own Text node, which the selectable bar item
            // otherwise merges into itself.
            rule.onNodeWithText(label, useUnmergedTree = true).assertExists()
        }
        rule.onNodeWithText("Show Following Only").assertExists()
    }

    // Signed out: the auth sheet opens by itself; once closed, a tap on the overlay opens it again.
    @Test
    fun signedOutOverlayOpensAuthSheet() {
        val auth = JourneyModalViewModel.auth
        // Up to 20 seconds is allowed for the sheet to open on its own after start; a "Sign Up"
        // node is the sign that it is showing.
        rule.waitUntil(20_000) { rule.onAllNodesWithText("Sign Up").fetchSemanticsNodes().isNotEmpty() }
        // hideSheet is run on the UI thread, the same thread that composes the sheet.
        rule.runOnUiThread { auth.hideSheet() }
        // The sheet has to be fully gone first, so the next "Sign Up" found can only come from the
        // tap.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Sign Up").fetchSemanticsNodes().isEmpty() }
        // The tap lands on the centre of the first root node, where the signed-out overlay is
        // expected to catch it.
        rule.onAllNodes(isRoot())[0].performTouchInput { click(center) }
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Sign Up").fetchSemanticsNodes().isNotEmpty() }
    }
}
