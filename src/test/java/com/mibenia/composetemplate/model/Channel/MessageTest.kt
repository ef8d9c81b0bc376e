/*
 * Checks that calling the channel list's getOrCreateChannel twice for the same other user gives
 * back channels with the same objectId both times, so the second call finds the first channel and
 * does not make another.
 */
package com.mibenia.composetemplate.model.Channel

import com.mibenia.composetemplate.idleUntil
import com.mibenia.composetemplate.model.User.ViewModel.CurrentUserViewModel
import com.mibenia.composetemplate.signUpFreshUser
import com.mibenia.composetemplate.signUpOtherUser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A rule the message UI test (MessageUiTest) does not take: a second get-or-create finds the channel, it makes no new one. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class MessageTest {
    @Test
    fun existingChannelIsFoundNotMadeAgain() {
        val other = signUpOtherUser()
        // This user is signed up last, so they are the current user whose view model owns the
        // channel list read below; the other user was signed out first.
        signUpFreshUser()
        val channels = CurrentUserViewModel.current()!!.channelListViewModel
        var channel: Channel? = null
        channels.getOrCreateChannel(other) { channel = it }
        idleUntil("channel created") { channel != null }
        var again: Channel? = null
        channels.getOrCreateChannel(other) { again = it }
        idleUntil("channel found") { again != null }
        assertEquals(channel!!.objectId, again!!.objectId)
    }
}
