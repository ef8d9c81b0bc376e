package com.mibenia.composetemplate.model.Channel

import com.mibenia.composetemplate.idleUntil
import com.mibenia.composetemplate.model.User.ViewModel.CurrentUserViewModel
import com.mibenia.composetemplate.signUpFreshUser
import com.parse.ParseQuery
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J17 direct messages: get or create the channel, send, read. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class MessageTest {
    @Test
    fun getOrCreateChannelSendAndRead() {
        val other = signUpFreshUser()
        val me = signUpFreshUser()
        val channels = CurrentUserViewModel.current()!!.channelListViewModel
        var channel: Channel? = null
        channels.getOrCreateChannel(other) { channel = it }
        idleUntil("channel created") { channel != null }
        var again: Channel? = null
        channels.getOrCreateChannel(other) { again = it }
        idleUntil("channel found") { again != null }
        assertEquals(channel!!.objectId, again!!.objectId)

        val vm = runBlocking { channel!!.getChannelViewModel() }
        vm.message.value = "hi there"
        vm.sendMessage { throw AssertionError(it) }
        idleUntil("message sent") { vm.messageListViewModel.list.any { it.content == "hi there" } }
        val fresh = { ParseQuery.getQuery(Channel::class.java).get(channel!!.objectId) }
        idleUntil("channel updated") { fresh().lastMessage == "hi there" }
        assertEquals(setOf(me.username, other.username), fresh().usernameList!!.toSet())

        vm.setLastRead()
        idleUntil("read saved") { fresh().lastRead?.containsKey(me.objectId) == true }
        assertTrue(fresh().checkIfSeen())
    }
}
