package com.mibenia.composetemplate.model.User

import com.mibenia.composetemplate.idleUntil
import com.mibenia.composetemplate.model.FollowObject.FollowObject
import com.mibenia.composetemplate.model.User.ViewModel.CurrentUserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.blockAction
import com.mibenia.composetemplate.model.User.ViewModel.followAction
import com.mibenia.composetemplate.signUpFreshUser
import com.parse.ParseQuery
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J14 follow/unfollow, J16 block and unblock. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SocialTest {
    private fun follows(of: User) = ParseQuery.getQuery(FollowObject::class.java).whereEqualTo("following", of).count()
    private fun storedBlockedIds(user: User) = ParseQuery.getQuery(User::class.java).get(user.objectId).blockedIds.orEmpty().toSet()

    @Test
    fun followThenUnfollowUpdatesCounts() {
        val other = signUpFreshUser()
        signUpFreshUser()
        val me = CurrentUserViewModel.current()!!
        me.followAction(other.protectedViewModel())
        idleUntil("follow saved") { follows(other) == 1 && me.followingListViewModel.list.size == 1 }
        me.followAction(other.protectedViewModel())
        idleUntil("unfollow saved") { follows(other) == 0 && me.followingListViewModel.list.isEmpty() && me.data.followingCount == 0 }
    }

    @Test
    fun blockAndUnblock() {
        val a = signUpFreshUser(); val b = signUpFreshUser()
        val me = signUpFreshUser()
        val vm = CurrentUserViewModel.current()!!
        var done = 0
        vm.blockAction(a.protectedViewModel()) { done++ }
        idleUntil("block a") { done == 1 }
        vm.blockAction(b.protectedViewModel()) { done++ }
        idleUntil("block b") { done == 2 }
        assertEquals(setOf(a.objectId, b.objectId), storedBlockedIds(me))
        vm.blockAction(a.protectedViewModel()) { done++ }
        idleUntil("unblock a") { done == 3 }
        assertEquals(setOf(b.objectId), storedBlockedIds(me))
    }
}
