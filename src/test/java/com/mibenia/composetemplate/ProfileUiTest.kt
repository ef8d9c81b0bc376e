/*
 * Drives another user's profile through the Compose rule. openOtherProfile signs up two users and
 * opens the other's profile by its route. Each test then checks the outcome on the server and on
 * screen. Follow is checked through FollowObject rows and the follower count, then the followers
 * list, then unfollow. Block is checked through the acting user's blockedIds, then Settings'
 * Blocked Users list, then unblock. Every tap is followed by a poll on server data or on the
 * current route before the next step, because saves and navigation finish asynchronously.
 */
package com.mibenia.composetemplate

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.mibenia.composetemplate.model.FollowObject.FollowObject
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.view.ui.navigation.Root
import com.parse.ParseQuery
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Another user's profile: follow, the followers list and unfollow; block, the blocked users list and unblock. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi")
class ProfileUiTest : AppUiTest() {
    /** Signs up another user, then the test's own user, and opens the other's profile as a post's author cell does. */
    private fun openOtherProfile(): Pair<User, User> {
        val other = signUpOtherUser()
        // The fresh user is signed up second, so it is the one the test acts as; `other` only
        // supplies the profile to open.
        val me = signUpFreshUser()
        other.protectedViewModel()
        // The route embeds the other's objectId; later checks match the template
        // "UserProfileScreen/{userId}", not this filled-in string.
        rule.runOnUiThread { Root.shared!!.navigate("UserProfileScreen/${other.objectId}") }
        // The other's handle on screen shows the profile has loaded before any test taps on it.
        waitForText("@${other.username}")
        return other to me
    }

    @Test
    fun followShowsInCountAndFollowersListThenUnfollow() {
        val (other, me) = openOtherProfile()
        waitForText("Follow")
        // Each call queries the server anew for rows with exactly this follower and following
        // pair: 1 is expected after Follow and 0 after unfollow.
        val follows = { ParseQuery.getQuery(FollowObject::class.java).whereEqualTo("follower", me).whereEqualTo("following", other).count() }
        // Requiring the Button role picks the follow button rather than any other node showing the
        // text "Following".
        val following = hasText("Following") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
        rule.onNodeWithText("Follow").performClick()
        idleUntil("follow saved") { follows() == 1 }
        // The button turns to "Following" and the other's follower count to 1.
        rule.waitUntil(20_000) {
            // Both texts are matched on one node, so this waits for the "Followers" label's own
            // count to read 1.
            rule.onAllNodes(following).fetchSemanticsNodes().isNotEmpty() &&
                rule.onAllNodes(hasText("Followers") and hasText("1")).fetchSemanticsNodes().isNotEmpty()
        }
        rule.onNodeWithText("Followers").performClick()
        idleUntil("followers list") { Root.shared?.currentDestination?.route == "FollowUserListScreen/{userId}" }
        // The acting user's handle in the list shows the new follow is listed.
        waitForText("@${me.username}")

        // Back on the profile, a tap on "Following" unfollows.
        rule.runOnUiThread { Root.shared!!.popBackStack() }
        idleUntil("profile") { Root.shared?.currentDestination?.route == "UserProfileScreen/{userId}" }
        // The same button, now reading "Following", is the unfollow control.
        rule.onNode(following).performClick()
        idleUntil("unfollow saved") { follows() == 0 }
        rule.waitUntil(20_000) { rule.onAllNodes(hasText("Followers") and hasText("0")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun blockFromProfileThenUnblockFromBlockedUsers() {
        val (other, me) = openOtherProfile()
        // Reads the acting user's blockedIds fresh from the server; orEmpty lets a missing field
        // compare equal to an empty list.
        val blocked = { ParseQuery.getQuery(User::class.java).get(me.objectId).blockedIds.orEmpty() }
        rule.onNodeWithContentDescription("Open User Action Bottom Sheet").performClick()
        waitForText("Block user")
        rule.onNodeWithText("Block user").performClick()
        waitForText("Confirm")
        rule.onNodeWithText("Confirm").performClick()
        // An exact list comparison, so a duplicate or extra id would keep this waiting.
        idleUntil("block saved") { blocked() == listOf(other.objectId) }

        // Settings → Blocked Users lists them; their cell opens their profile, whose sheet unblocks.
        rule.runOnUiThread { Root.shared!!.navigate("SettingsScreen") }
        waitForText("Blocked Users")
        // It is scrolled into view first, since the entry can sit below the visible part of
        // Settings.
        rule.onNodeWithText("Blocked Users").performScrollTo().performClick()
        idleUntil("blocked users") { Root.shared?.currentDestination?.route == "BlockedUsersScreen" }
        waitForText("@${other.username}")
        rule.onNodeWithText("@${other.username}").performClick()
        idleUntil("profile") { Root.shared?.currentDestination?.route == "UserProfileScreen/{userId}" }
        rule.onNodeWithContentDescription("Open User Action Bottom Sheet").performClick()
        waitForText("Unblock user")
        rule.onNodeWithText("Unblock user").performClick()
        waitForText("Confirm")
        rule.onNodeWithText("Confirm").performClick()
        idleUntil("unblock saved") { blocked().isEmpty() }
    }
}
