/*
 * Exercises Settings, reached by openSettings through the Profile tab and the settings icon with a
 * freshly signed-up user. The message-setting test toggles the one switch, saves, and polls the
 * server user for both fields. Log out goes through a confirmation dialog. Delete account pauses
 * the Compose clock and moves it by hand with stepUntil while the dialog is up. It then checks
 * that an AccountDeletion row holds the typed reason and that logging in again fails. Both
 * sign-out paths end in assertSignedOutAtHome or its stepped equivalent: no current user and the
 * Home route.
 */
package com.mibenia.composetemplate

import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.mibenia.composetemplate.model.AccountDeletion.AccountDeletion
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.view.ui.navigation.Root
import com.parse.ParseException
import com.parse.ParseQuery
import com.parse.ParseUser
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Message setting, log out, delete account, from Settings (Profile → the settings icon). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi")
class SettingsUiTest : AppUiTest() {
    /** A fresh user opens Settings from their profile's top bar. */
    private fun openSettings(): User {
        val me = signUpFreshUser()
        rule.onNodeWithText("Profile", useUnmergedTree = true).performClick()
        idleUntil("profile") { Root.shared?.currentDestination?.route == "Profile" }
        rule.onNodeWithContentDescription("Settings").performClick()
        idleUntil("settings") { Root.shared?.currentDestination?.route == "SettingsScreen" }
        // "Delete Account" on screen marks the settings content as loaded, not just the route.
        waitForText("Delete Account")
        return me
    }

    /** Signed out, the app is back home and the auth sheet offers sign-up again. */
    private fun assertSignedOutAtHome() {
        idleUntil("signed out at home") { ParseUser.getCurrentUser() == null && Root.shared?.currentDestination?.route == "Home" }
        waitForText("Sign Up")
    }

    @Test
    fun messageSettingIsSavedOnUser() {
        val me = openSettings()
        // onNode needs exactly one match, so this assumes Settings shows a single toggle.
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("Save").performClick()
        // Both conditions are checked in one poll: the save returns to Profile, and the server
        // user carries the new values.
        idleUntil("saved and back") {
            Root.shared?.currentDestination?.route == "Profile" &&
                ParseQuery.getQuery(User::class.java).get(me.objectId).let {
                    // One tap is expected to turn allowMessagesFromEveryone false, and
                    // changedMessageDefaultValue records that the default was changed.
                    it.allowMessagesFromEveryone == false && it.changedMessageDefaultValue == true
                }
        }
    }

    @Test
    fun logOutFromDialog() {
        openSettings()
        rule.onNodeWithText("Log out").performClick()
        waitForText("Are you sure you want to log out?")
        // Settings also has a "Log out" entry; limiting the match to the dialog presses the
        // confirming button.
        rule.onNode(hasText("Log out") and hasAnyAncestor(isDialog())).performClick()
        assertSignedOutAtHome()
    }

    /** With the delete dialog's text field up, compose never idles while its clock runs by itself: this steps the
     *  looper and the clock together (a virtual second) before each look at [done]. */
    private fun stepUntil(what: String, done: () -> Boolean) = idleUntil(what) {
        // 60 steps of 16 ms move the looper and the Compose clock by about 960 ms of virtual time
        // before each check.
        repeat(60) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); rule.mainClock.advanceTimeByFrame() }
        done()
    }

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun deleteAccountRecordsReasonAndRemovesUser() {
        val me = openSettings()
        // Switched off before the dialog opens, because once its text field is up the rule would
        // otherwise wait for an idle that never comes.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("Delete Account").performClick()
        stepUntil("delete dialog") { shown("Reason for leaving") }
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("testing the app")
        rule.onNodeWithText("Delete").performClick()
        // Sign-out may come before the dialog is gone, so the dialog's closing is awaited in its
        // own step below.
        stepUntil("signed out at home") { ParseUser.getCurrentUser() == null && Root.shared?.currentDestination?.route == "Home" }
        stepUntil("dialog closed") { !shown("Reason for leaving") }
        // Automatic advance is restored so that waitForText can idle normally again.
        rule.mainClock.autoAdvance = true
        waitForText("Sign Up")
        // `.first` throws if no row exists, so this also checks that the deletion record was
        // saved.
        assertEquals("testing the app", ParseQuery.getQuery(AccountDeletion::class.java).whereEqualTo("userId", me.objectId).first.reason)
        // A login with this user must fail with OBJECT_NOT_FOUND; reaching fail() would mean the
        // account still exists.
        try { ParseUser.logIn(me.username, "secret1"); fail("deleted user logged in") }
        catch (e: ParseException) { assertEquals(ParseException.OBJECT_NOT_FOUND, e.code) }
    }
}
