/*
 * Tests the journey screens' data against the seeded Notion pages, always as a freshly signed-up
 * user: which super-journeys that user's qualifiers unlock, the order of a journey's sub-journeys,
 * saving a sub-journey completion and its effect on progress, the debounced insurer search, and a
 * lookup by an unknown id. Each test starts with signUpFreshUser and ends with settle, so late
 * Parse callbacks from one test do not reach the next. Results arrive through callbacks posted to
 * the main looper, so every check waits with idleUntil rather than reading at once.
 */
package com.mibenia.composetemplate.model.Notion

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.mibenia.composetemplate.idleUntil
import com.mibenia.composetemplate.model.JourneyCompletion.JourneyCompletion
import com.mibenia.composetemplate.model.Notion.Database.NotionDatabase
import com.mibenia.composetemplate.model.Notion.Database.ViewModel.InsurerListViewModel
import com.mibenia.composetemplate.model.Notion.Database.ViewModel.JourneyState
import com.mibenia.composetemplate.model.Notion.Database.ViewModel.MasterJourneyViewmodel
import com.mibenia.composetemplate.model.Notion.Database.ViewModel.rememberSuperJourneyState
import com.mibenia.composetemplate.model.Notion.Page.Insurer.Insurer
import com.mibenia.composetemplate.model.Notion.Page.Journey.JourneyModel
import com.mibenia.composetemplate.model.Notion.Page.ParseNotionPage
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.settle
import com.mibenia.composetemplate.signUpFreshUser
import com.mibenia.composetemplate.viewmodel.AppViewModel
import com.parse.ParseQuery
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Journeys, sub-journeys and insurers against the local backend (seed: stubs/parse-server/seed/notion-pages.json). */
@RunWith(RobolectricTestRunner::class)
class NotionJourneyTest {
    @Before fun setUp() { signUpFreshUser() }
    @After fun tearDown() = settle()

    /** The super-journey list as the journey screen builds it: only journeys sharing a qualifier with the user. */
    private fun superJourneys(): JourneyState {
        // The super-journey filter compares journeys against the user's qualifiers, so these must
        // be loaded before the list is built; the wait polls until the current user's qualifier
        // list is non-empty.
        AppViewModel.shared.checkQualifiersForUser()
        idleUntil("user qualifiers", 20_000) { UserViewModel.current()?.qualifierList?.userQualifiers?.value?.isNotEmpty() == true }
        var state: JourneyState? = null
        // rememberSuperJourneyState is composable, so it is read inside setContent on a throwaway
        // activity, and the result is captured from that composition.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            state = MasterJourneyViewmodel.shared.everyoneJourneys.rememberSuperJourneyState()
        }
        // Frames only come when the looper's clock moves on.
        idleUntil("super journeys", 20_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); state?.allJourneys?.isNotEmpty() == true }
        return state!!
    }

    @Test fun superJourneyListKeepsOnlyJourneysForTheUsersQualifiers() {
        // "Support in Canada" needs the Country=CA qualifier, which a new user lacks.
        assertEquals(listOf("Your first week"), superJourneys().allJourneys.map { it.titleLabel })
    }

    /** "Your first week" from the shared list the journey screen reads. */
    private fun firstWeek(): JourneyModel {
        val journeys = MasterJourneyViewmodel.shared.everyoneJourneys
        // onAppear starts loading the shared list; pages fill in later, so the wait polls for the
        // title before first() is called, which would throw if the page were still missing.
        journeys.onAppear()
        idleUntil("journeys", 20_000) { journeys.pages.any { it.titleLabel == "Your first week" } }
        return journeys.pages.first { it.titleLabel == "Your first week" }
    }

    @Test fun journeyOpensWithItsSubJourneysInOrder() {
        val journey = firstWeek()
        val subJourneys = journey.viewModel().getSubJourneyList()
        // Both steps must be loaded before their titles are compared; a partial list would fail
        // the order check.
        idleUntil("sub journeys", 20_000) { subJourneys.pages.size == 2 }
        assertEquals(listOf("Get daily encouragement", "Add your health insurer"), subJourneys.pages.map { it.titleLabel })
    }

    @Test fun completingASubJourneySavesItsCompletionAndShowsProgress() {
        val journey = firstWeek()
        val subJourneys = journey.viewModel().getSubJourneyList()
        idleUntil("sub journeys", 20_000) { subJourneys.pages.size == 2 }
        // Destructuring takes the first two pages in their sorted order: the opt-in step first,
        // then the insurer step.
        val (optIn, insurance) = subJourneys.pages

        // Tapping continue on the step's prompt is the path that completes it and saves a
        // JourneyCompletion.
        optIn.viewModelForSubJourney().onPromptContinueButtonTapped()

        // Filtered by this step's notionID and the current user, a count of exactly 1 means one
        // record was saved, with no duplicate.
        val query = ParseQuery.getQuery(JourneyCompletion::class.java).whereEqualTo("notionID", optIn.id).whereEqualTo("user", User.current())
        idleUntil("completion saved", 20_000) { query.count() == 1 }
        idleUntil("step shown as completed", 20_000) { runBlocking { optIn.viewModelForSubJourney().isCompletedAsync() } }
        // Neither step has an A/B test id: completing one must not complete the other.
        assertEquals(false, runBlocking { insurance.viewModelForSubJourney().isCompletedAsync() })
        // One of the journey's two sub-journeys is complete: 1 / 2 = 0.5.
        assertEquals(0.5f, journey.viewModel().completedSubJourneyProgress)
    }

    @Test fun insurerSearchFiltersThroughTheNotionApi() {
        val insurers = InsurerListViewModel.shared
        var found: List<Insurer>? = null
        insurers.debouncedSearch("CIG") { found = it }
        // idleFor moves the looper clock 500 ms ahead, long enough for the debounced search to
        // fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) // the search waits for typing to pause
        idleUntil("search", 20_000) { found != null }
        assertEquals(listOf("Cigna"), found!!.map { it.insurerName })

        // Reset to null so the next wait sees the second search's callback, not the first one's.
        found = null
        insurers.debouncedSearch("no such insurer") { found = it }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        idleUntil("empty search", 20_000) { found != null }
        assertEquals(emptyList<Insurer>(), found)
    }

    @Test fun getWithIdGivesNullForAnUnknownPage() {
        // getWithId must give null, not throw, when the id matches no page in that database.
        assertNull(runBlocking { ParseNotionPage.getWithId("0000000000000000000000000000dead", NotionDatabase.DatabaseType.Unlocks.id) })
    }
}
