package com.mibenia.composetemplate.model.User

import com.mibenia.composetemplate.idleUntil
import com.mibenia.composetemplate.model.FollowObject.FollowObject
import com.mibenia.composetemplate.model.User.ViewModel.CurrentUserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.blockAction
import com.mibenia.composetemplate.model.User.ViewModel.followAction
import com.mibenia.composetemplate.signUpFreshUser
import com.mibenia.composetemplate.signUpOtherUser
import com.parse.ParseQuery
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J14/J16 rules the profile UI test (ProfileUiTest) does not take: a block ends a follow; follow on a blocked user unblocks. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SocialTest {
    private fun follows(of: User) = ParseQuery.getQuery(FollowObject::class.java).whereEqualTo("following", of).count()

    @Test
    fun blockEndsFollowAndFollowOnBlockedUnblocks() {
        val other = signUpOtherUser()
        val me = signUpFreshUser()
        val vm = CurrentUserViewModel.current()!!
        vm.followAction(other.protectedViewModel())
        idleUntil("follow saved") { follows(other) == 1 && vm.followingListViewModel.list.size == 1 }
        var blocked = false
        vm.blockAction(other.protectedViewModel()) { blocked = true }
        idleUntil("block saved, follow gone") { blocked && follows(other) == 0 }
        vm.followAction(other.protectedViewModel())
        idleUntil("unblocked") { ParseQuery.getQuery(User::class.java).get(me.objectId).blockedIds.isNullOrEmpty() }
        assertEquals(0, follows(other))
    }
}
