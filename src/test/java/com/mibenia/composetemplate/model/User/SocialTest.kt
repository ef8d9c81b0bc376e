/*
 * Tests follow, block and messaging rules between two users on the local backend. A follow is
 * counted on the server through FollowObject records, and changes made through the current user's
 * view model are awaited until the server shows them. Sign-up order sets who is current: the user
 * signed up last is signed in, and the other is fetched as this device sees other users.
 */
package com.mibenia.composetemplate.model.User

import com.mibenia.composetemplate.idleUntil
import com.mibenia.composetemplate.model.FollowObject.FollowObject
import com.mibenia.composetemplate.model.User.ViewModel.CurrentUserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.blockAction
import com.mibenia.composetemplate.model.User.ViewModel.followAction
import com.mibenia.composetemplate.model.User.ViewModel.switchMessageSetting
import com.mibenia.composetemplate.logInAgain
import com.mibenia.composetemplate.signUpAndLeave
import com.mibenia.composetemplate.signUpFreshUser
import com.mibenia.composetemplate.signUpOtherUser
import com.parse.ParseQuery
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Rules the profile UI test (ProfileUiTest) does not take: a block ends a follow; follow on a blocked user unblocks;
 * the message button stays off for a follower who turned off messages from the people they follow.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SocialTest {
    /**
     * Counts every follow record on the server whose following field is this user, whoever the
     * follower is.
     */
    private fun follows(of: User) = ParseQuery.getQuery(FollowObject::class.java).whereEqualTo("following", of).count()

    @Test
    fun blockEndsFollowAndFollowOnBlockedUnblocks() {
        val other = signUpOtherUser()
        val me = signUpFreshUser()
        val vm = CurrentUserViewModel.current()!!
        vm.followAction(other.protectedViewModel())
        // Waits for both the server record and the local following list, so the block starts from
        // a follow the view model already knows.
        idleUntil("follow saved") { follows(other) == 1 && vm.followingListViewModel.list.size == 1 }
        var blocked = false
        vm.blockAction(other.protectedViewModel()) { blocked = true }
        idleUntil("block saved, follow gone") { blocked && follows(other) == 0 }
        // Following a blocked user lifts the block rather than following; the final check confirms
        // that no follow record was made.
        vm.followAction(other.protectedViewModel())
        idleUntil("unblocked") { ParseQuery.getQuery(User::class.java).get(me.objectId).blockedIds.isNullOrEmpty() }
        assertEquals(0, follows(other))
    }

    @Test
    fun followerWhoTurnedOffMessagesFromFollowsCannotBeMessaged() {
        // me is signed up and signed out first, so the other user can act while signed in; meSeen
        // is me as fetched from the server.
        val me = signUpAndLeave()
        val meSeen = ParseQuery.getQuery(User::class.java).get(me.objectId)
        val other = signUpOtherUser {
            val vm = CurrentUserViewModel.current()!!
            vm.followAction(meSeen.protectedViewModel())
            idleUntil("follow saved") { follows(meSeen) == 1 }
            // Turns off messages from people this user follows, and me is one of them.
            vm.switchMessageSetting("People you follow", false)
            idleUntil("setting saved") { ParseQuery.getQuery(User::class.java).get(vm.data.objectId).allowMessagesFromFollowers == false }
        }
        // Back as me: the follower list is loaded so that other is known as a follower before
        // allowMessages is asked.
        logInAgain(me)
        val vm = CurrentUserViewModel.current()!!
        vm.loadFollObjects()
        idleUntil("follower listed") { vm.followerListViewModel.list.any { it.follower?.objectId == other.objectId } }
        assertFalse(other.protectedViewModel().allowMessages())
    }
}
