package com.mibenia.composetemplate

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.mibenia.composetemplate.model.Channel.Channel
import com.mibenia.composetemplate.model.Message.Message
import com.mibenia.composetemplate.view.ui.navigation.Root
import com.parse.ParseQuery
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The message button on another user's profile opens their channel; a message sent there shows and is saved. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi")
class MessageUiTest : AppUiTest() {
    @Test
    fun messageButtonOpensChannelAndSends() {
        val other = signUpOtherUser()
        val me = signUpFreshUser()
        // Opened as a post's author cell opens it: the author's view model, then the profile route.
        val otherVM = other.protectedViewModel()
        rule.runOnUiThread { Root.shared!!.navigate("UserProfileScreen/${other.objectId}") }
        // The button lets the tap through once the profile has loaded the user's message setting.
        idleUntil("profile loaded") { otherVM.allowMessages() }
        rule.onNode(hasText("Message") and hasClickAction()).performClick()
        idleUntil("message screen") { Root.shared?.currentDestination?.route == "MessageScreen/{channelId}" }
        val channelId = Root.shared!!.currentBackStackEntry!!.arguments!!.getString("channelId")
        val channel = ParseQuery.getQuery(Channel::class.java).get(channelId)
        assertEquals(setOf(me.objectId, other.objectId), channel.users!!.map { it.objectId }.toSet())

        val text = "Hello " + UUID.randomUUID().toString().take(8)
        rule.waitUntil(20_000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction()).performTextInput(text)
        rule.waitUntil(20_000) { rule.onAllNodesWithContentDescription("Send").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Send").performClick()
        rule.waitUntil(20_000) {
            rule.onAllNodesWithText(text).fetchSemanticsNodes().any { !it.config.contains(SemanticsProperties.EditableText) }
        }
        idleUntil("message saved") {
            ParseQuery.getQuery(Message::class.java).whereEqualTo("channel", channelId).whereEqualTo("content", text).count() == 1
        }
        // The channel then holds the last message and both users' names (the conversations list shows them).
        idleUntil("channel updated") { ParseQuery.getQuery(Channel::class.java).get(channelId).lastMessage == text }
        assertEquals(setOf(me.username, other.username), ParseQuery.getQuery(Channel::class.java).get(channelId).usernameList!!.toSet())
    }
}
