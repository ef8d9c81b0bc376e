/*
 * Exercises the edit-profile form for a fresh user and confirms each change by fetching the user
 * from the backend, not only by reading the screen. openEditProfile is the shared setup: it signs
 * up, goes through Profile to Edit profile, and waits for the route and for the username field to
 * be filled. It returns the user that both tests query and match against.
 */
package com.mibenia.composetemplate

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.formatDateOnly
import com.mibenia.composetemplate.view.ui.components.User.SoberDateUI.convertLocalDateToDate
import com.mibenia.composetemplate.view.ui.navigation.MenuNavigationItem
import com.mibenia.composetemplate.view.ui.navigation.Root
import com.parse.ParseQuery
import java.time.LocalDate
import java.util.UUID
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The current user's profile → Edit profile; a changed username and bio are saved; a sober date picked is saved and shown. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi")
class EditProfileUiTest : AppUiTest() {
    private fun openEditProfile(): User {
        val me = signUpFreshUser()
        // useUnmergedTree lets the label be found even where its node is merged into a parent, as
        // in a navigation item.
        rule.onNodeWithText("Profile", useUnmergedTree = true).performClick()
        waitForText("Edit profile")
        rule.onNodeWithText("Edit profile").performClick()
        idleUntil("edit profile") { Root.shared?.currentDestination?.route == MenuNavigationItem.EditProfile.name }
        // The form fills itself from the fetched user: the username field shows the current name.
        rule.waitUntil(20_000) { rule.onAllNodes(hasSetTextAction() and hasText(me.username)).fetchSemanticsNodes().isNotEmpty() }
        return me
    }

    @Test
    fun editedUsernameAndBioAreSaved() {
        val me = openEditProfile()
        val name = "e" + UUID.randomUUID().toString().take(8)
        val bio = "One day at a time " + name
        // The username field is found by its current text, which openEditProfile waited for, so
        // the replacement runs only after the form has loaded.
        rule.onNode(hasSetTextAction() and hasText(me.username)).performTextReplacement(name)
        rule.onNode(hasSetTextAction() and hasText("Bio")).performScrollTo().performTextReplacement(bio)
        waitForText("Save")
        rule.onNodeWithText("Save").performClick()
        // Each poll fetches the user anew from the server, so both username and bio must be saved
        // before the test goes on.
        idleUntil("profile saved") {
            ParseQuery.getQuery(User::class.java).get(me.objectId).let { it.username == name && it.bio == bio }
        }
        idleUntil("back on the profile") { Root.shared?.currentDestination?.route == MenuNavigationItem.Profile.name }
        waitForText(bio)
    }

    @Test
    fun pickedSoberDateIsSavedAndShown() {
        val me = openEditProfile()
        waitForText("Change Sober Date")
        rule.onNodeWithText("Change Sober Date").performClick()
        // A new user has no sober date: the form takes yesterday, and the calendar opens on its month.
        waitForText("1")
        // The first node showing 1 is tapped as day one of the open month; if today is the first
        // of a month, yesterday falls in the month before, and so does the expected date.
        rule.onAllNodesWithText("1")[0].performClick()
        rule.onNodeWithText("Ok", ignoreCase = true).performClick()
        val firstOfMonth = convertLocalDateToDate(LocalDate.now().minusDays(1).withDayOfMonth(1))
        // The saved date must equal the first of yesterday's month, converted the same way the
        // form converts it.
        idleUntil("sober date saved") { ParseQuery.getQuery(User::class.java).get(me.objectId).sobrietyDate == firstOfMonth }
        waitForText("Sober since " + formatDateOnly(firstOfMonth.time))
    }
}
