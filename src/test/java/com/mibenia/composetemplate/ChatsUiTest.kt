package com.mibenia.composetemplate

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.mibenia.composetemplate.model.Channel.Channel
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.view.ui.navigation.Root
import com.parse.ParseQuery
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The Chats tab lists the channel another user messaged in, with its last message (the server lists the channel's messages), and each cell its own newest one after replies in two conversations. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-xxhdpi")
class ChatsUiTest : AppUiTest() {
    @Test
    fun chatsListShowsTheChannelAnotherUserMessagedIn() {
        val me = signUpAndLeave()
        lateinit var channel: Channel
        // Another user messages me as the message button and message screen do it: get or create the channel, then send through its view model.
        fun messagedBy(text: String) = signUpOtherUser {
            var found: Channel? = null
            UserViewModel.current()!!.channelListViewModel.getOrCreateChannel(ParseQuery.getQuery(User::class.java).get(me.objectId)) { found = it }
            idleUntil("channel") { found != null }
            channel = found!!
            runBlocking { channel.getChannelViewModel() }.apply { message.value = text; sendMessage { throw AssertionError(it) } }
            idleUntil("channel updated") { ParseQuery.getQuery(Channel::class.java).get(channel.objectId).lastMessage == text }
        }
        val secondText = "Good morning " + UUID.randomUUID().toString().take(6)
        messagedBy(secondText)
        val text = "Thinking of you " + UUID.randomUUID().toString().take(6)
        val other = messagedBy(text)
        logInAgain(me)
        rule.onNode(hasText("Chats") and isSelectable()).performClick()
        waitForText(text)
        idleUntil("other user's name") { rule.onAllNodesWithText(other.username!!, substring = true).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(1, ParseQuery.getQuery(Channel::class.java).get(channel.objectId).messages!!.size)

        // A reply sent from the conversation a cell opens; back on Chats once the server holds it.
        fun replyFrom(cellText: String, reply: String) {
            rule.onNodeWithText(cellText).performClick()
            idleUntil("message screen") { Root.shared?.currentDestination?.route == "MessageScreen/{channelId}" }
            val channelId = Root.shared!!.currentBackStackEntry!!.arguments!!.getString("channelId")
            rule.waitUntil(20_000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
            rule.onNode(hasSetTextAction()).performTextInput(reply)
            rule.onNodeWithContentDescription("Send").performClick()
            idleUntil("channel updated") { ParseQuery.getQuery(Channel::class.java).get(channelId).lastMessage == reply }
            rule.runOnUiThread { Root.shared!!.popBackStack() }
            waitForText(reply)
        }
        // The cell shows the reply in place of the first message.
        val reply = "Thank you " + UUID.randomUUID().toString().take(6)
        replyFrom(text, reply)
        assertEquals(0, rule.onAllNodesWithText(text).fetchSemanticsNodes().size)

        // A reply in the other conversation: each cell keeps its own newest message.
        val secondReply = "See you soon " + UUID.randomUUID().toString().take(6)
        replyFrom(secondText, secondReply)
        settle()
        assertEquals(1, rule.onAllNodesWithText(secondReply).fetchSemanticsNodes().size)
        assertEquals(1, rule.onAllNodesWithText(reply).fetchSemanticsNodes().size)
        assertEquals(0, rule.onAllNodesWithText(text).fetchSemanticsNodes().size)
    }
}
