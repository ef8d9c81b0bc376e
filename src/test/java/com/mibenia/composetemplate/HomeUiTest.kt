/*
 * UI tests for Home, each signing up a fresh user and waiting for the feed before acting. Private
 * helpers cover finding Home's seven-row list, waiting while advancing the compose clock, finding
 * a web view's last URL across all compose roots, and scrolling to and opening a resource. The
 * tests open seeded resources, drive the stats sheet from a known spend and sober date, and save
 * two feelings. They also create a butterfly through the REST API for the live subscription to
 * deliver. Results are checked both on screen and in saved data or view model state.
 */
package com.mibenia.composetemplate

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.mibenia.composetemplate.model.Feeling.Feeling
import com.mibenia.composetemplate.model.Feeling.feelingsForUser
import com.mibenia.composetemplate.model.Notion.Database.ViewModel.DatabaseViewModel
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel
import com.mibenia.composetemplate.view.ui.navigation.MenuNavigationItem
import com.mibenia.composetemplate.view.ui.navigation.Root
import com.mibenia.composetemplate.view.ui.navigation.screens.home.HomeScreenViewModel
import java.time.Instant
import java.util.Date
import java.util.UUID
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** On Home: resources (and from the Resources tab), the stats sheet, feelings, butterflies. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi")
class HomeUiTest : AppUiTest() {
    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private val day = 24 * 60 * 60 * 1000L

    /** Home's list (feed, meetings, feelings chart, videos, links) when signed in; the first, should a second Home be composing. */
    private fun homeList() = rule.onAllNodes(SemanticsMatcher("home list") { it.config.getOrNull(SemanticsProperties.CollectionInfo)?.rowCount == 7 })[0]

    /** Waits for [text] with the compose clock moving on, as timed effects (the count-up, the butterfly sheet's delay) need. */
    private fun waitWithClock(text: String) = idleUntil(text) {
        // Each poll moves the compose test clock 100 ms, so animations and delayed effects keep
        // progressing while waiting.
        rule.mainClock.advanceTimeBy(100)
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /** The address the web view (in any compose root, e.g. a sheet's) last loaded. */
    private fun webViewUrl(): String? {
        // Depth-first walk of a view tree that returns the first WebView found, or null.
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Every compose root is searched, so a web view inside a sheet's own window is found too;
        // Robolectric's shadow gives the last URL it loaded.
        return rule.onAllNodes(isRoot()).fetchSemanticsNodes().firstNotNullOfOrNull { (it.root as? ViewRootForTest)?.view?.let(::find) }
            ?.let { shadowOf(it).lastLoadedUrl }
    }

    /**
     * Scrolling the list until the title is composed comes first, since the tap needs the node to
     * exist.
     */
    private fun openResourceOnHome(title: String) {
        homeList().performScrollToNode(hasText(title))
        rule.onNodeWithText(title, useUnmergedTree = true).performClick()
    }

    @Test
    fun resourcesOpenFromHomeAndTheResourcesTab() {
        signUpFreshUser()
        waitForText("Show Following Only")
        // The three seeded pages must be loaded before any of the three resources below can be
        // scrolled to.
        idleUntil("seeded resources") { DatabaseViewModel.Type.Unlocks.shared.pages.size == 3 }
        val sheet = ModalViewModel.ModalType.instructions

        openResourceOnHome("Weekly group meeting")
        waitForText("Use the link to join the Zoom meeting.")
        rule.onNodeWithText("Join Meeting").performClick()
        // The shadow application records the intent the Join Meeting button started, and its data
        // must be the meeting link.
        assertEquals("https://zoom.us/j/1234567890", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
        // Each sheet is hidden on the UI thread before the next resource is opened.
        rule.runOnUiThread { sheet.hideSheet() }

        openResourceOnHome("Recovery guide")
        idleUntil("web page") { webViewUrl() == "https://example.com/recovery-guide" }
        rule.runOnUiThread { sheet.hideSheet() }

        openResourceOnHome("Morning meditation")
        waitForText("Find a quiet place and press play.")
        val comment = "So calm " + UUID.randomUUID().toString().take(6)
        rule.onNode(hasSetTextAction()).performTextInput(comment)
        rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription("Send").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Send").performClick()
        rule.waitUntil(20_000) { rule.onAllNodesWithText(comment).fetchSemanticsNodes().any { !it.config.contains(SemanticsProperties.EditableText) } }
        rule.runOnUiThread { sheet.hideSheet() }

        // The same resource opened from the Resources tab must show the comment sent from Home.
        rule.onNodeWithText("Resources", useUnmergedTree = true).performClick()
        waitForText("Listens")
        rule.onNodeWithText("Morning meditation", useUnmergedTree = true).performClick()
        waitForText("Find a quiet place and press play.")
        waitForText(comment)
    }

    @Test
    fun statsSheetShowsMoneySavedAndClosesBackToHome() {
        signUpFreshUser()
        waitForText("Show Following Only")
        // Setting spend and sober date on the UI thread before the swipe gives the stats sheet
        // fixed inputs for its money figure.
        rule.runOnUiThread { UserViewModel.current()!!.apply { dailySpend = 7; sobrietyDate = Date(System.currentTimeMillis() - 10 * day) } }
        // A downward swipe on Home's list brings up the stats sheet checked next.
        homeList().performTouchInput { swipeDown() }
        waitForText("Money Saved")
        // The count-up stops at the amount: 7 a day for 10 days.
        waitWithClock("$70.00")

        rule.onNodeWithText("Close").performClick()
        idleUntil("sheet closed") { rule.onAllNodesWithText("Money Saved").fetchSemanticsNodes().isEmpty() }
        // Both the view model's sheet flag and the route are checked, so a closed sheet that left
        // Home would fail.
        assertEquals(false, HomeScreenViewModel.shared.statsModalViewModel.showBottomSheet.value)
        assertEquals(MenuNavigationItem.Home.name, Root.shared?.currentDestination?.route)
        rule.onNodeWithText("Show Following Only").assertExists()
    }

    @Test
    fun feelingsPickedTwiceAreSavedAndShowOnHome() {
        val me = signUpFreshUser()
        // Each pass picks one feeling, continues to Journeys and comes back to Home, so two
        // feelings are saved in turn.
        for (feeling in listOf("Great", "Struggling")) {
            waitForText("Show Following Only")
            // The how-are-you-feeling button is the root scaffold's (Home's drawer button comes first).
            rule.onAllNodesWithContentDescription("Menu").onLast().performClick()
            waitForText(feeling)
            rule.onNodeWithText(feeling).performClick()
            waitForText("Tap to choose another feeling")
            rule.onNode(hasText("Continue Journey") and hasAnySibling(hasText("How are you feeling?"))).performClick()
            idleUntil("journeys") { Root.shared?.currentDestination?.route == MenuNavigationItem.Journeys.name }
            rule.onAllNodesWithContentDescription("Back")[0].performClick() // the screen's own (a journey sheet has one too)
        }
        // Names are compared as sets, so the order in which the two were saved does not matter.
        idleUntil("feelings saved") { Feeling.feelingsForUser(me).find().mapNotNull { it.feelingName }.toSet() == setOf("Great", "Struggling") }

        // Scrolling to row index 4 composes that row of Home's list before its content is awaited.
        homeList().performScrollToIndex(4)
        val feelings = UserViewModel.current()!!.feelingListViewModel
        idleUntil("feelings list") { feelings.list.mapNotNull { it.feelingName }.toSet() == setOf("Great", "Struggling") }
        // The chart's scale labels show once it has feelings to draw.
        waitForText("\uD83D\uDE1E")
    }

    @Test
    fun butterflyArrivingLiveShowsInItsSheet() {
        val me = signUpFreshUser()
        waitForText("Show Following Only")
        val butterflies = UserViewModel.current()!!.butterflyViewModel
        // The subscription must exist and the first load must be done, so the butterfly made below
        // comes through the live query rather than the initial fetch.
        idleUntil("butterflies listening") { butterflies.didStartQuery && butterflies.subscription != null && !butterflies.isLoading.value }
        // Give the subscription time to reach the server, so the butterfly comes by the live query.
        repeat(200) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }

        val master = mapOf("X-Parse-Master-Key" to "local-master-key")
        fun user(id: String) = JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", id)
        // The extra hour (3,600,000 ms) past 10 days keeps the whole-day count at 10 even with a
        // little clock drift.
        val soberSince = JSONObject().put("__type", "Date").put("iso", Instant.ofEpochMilli(System.currentTimeMillis() - 10 * day - 3_600_000).toString())
        val helped = parseRest("users", JSONObject().put("username", "b" + UUID.randomUUID().toString().take(10)).put("password", "secret1")
            .put("sobrietyDate", soberSince).toString(), headers = master).getString("objectId")
        // The butterfly is sent by the current user to the new account, with both pointers and
        // plain ids set.
        parseRest("classes/Butterfly", JSONObject().put("sender", user(me.objectId)).put("receiver", user(helped))
            .put("senderId", me.objectId).put("receiverId", helped).toString(), headers = master)

        // The clock has to advance here for the butterfly sheet's delay to elapse, and its text
        // reports one person with 10 days.
        waitWithClock("You supported 1 people this week, who have a combined total of 10 days of sobriety.")
    }
}
