package com.mibenia.composetemplate

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.view.ui.navigation.MenuNavigationItem
import com.mibenia.composetemplate.view.ui.navigation.Root
import com.parse.ParseQuery
import java.util.UUID
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** J20: the current user's profile → Edit profile; a changed username and bio are saved. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi")
class EditProfileUiTest : AppUiTest() {
    @Test
    fun editedUsernameAndBioAreSaved() {
        val me = signUpFreshUser()
        rule.onNodeWithText("Profile", useUnmergedTree = true).performClick()
        waitForText("Edit profile")
        rule.onNodeWithText("Edit profile").performClick()
        idleUntil("edit profile") { Root.shared?.currentDestination?.route == MenuNavigationItem.EditProfile.name }
        // The form fills itself from the fetched user: the username field shows the current name.
        rule.waitUntil(20_000) { rule.onAllNodes(hasSetTextAction() and hasText(me.username)).fetchSemanticsNodes().isNotEmpty() }

        val name = "e" + UUID.randomUUID().toString().take(8)
        val bio = "One day at a time " + name
        rule.onNode(hasSetTextAction() and hasText(me.username)).performTextReplacement(name)
        rule.onNode(hasSetTextAction() and hasText("Bio")).performScrollTo().performTextReplacement(bio)
        waitForText("Save")
        rule.onNodeWithText("Save").performClick()
        idleUntil("profile saved") {
            ParseQuery.getQuery(User::class.java).get(me.objectId).let { it.username == name && it.bio == bio }
        }
        idleUntil("back on the profile") { Root.shared?.currentDestination?.route == MenuNavigationItem.Profile.name }
        waitForText(bio)
    }
}
