/*
 * Tests account behaviour against the local backend, always as a freshly signed-up user: a refused
 * delete still reaches its callback, the sobriety date and daily spend drive the days-sober and
 * money-saved figures, a saved feeling shows in the feelings list, and butterflies add up the
 * sobriety days of the users they went to. Where two users are needed, the one signed up last is
 * the current user.
 */
package com.mibenia.composetemplate.model.User

import com.mibenia.composetemplate.idleUntil
import com.mibenia.composetemplate.model.Butterfly.Butterfly
import com.mibenia.composetemplate.model.Butterfly.ViewModel.ButterflyViewModel
import com.mibenia.composetemplate.model.Butterfly.ViewModel.setCombinedDays
import com.mibenia.composetemplate.model.Feeling.Feeling
import com.mibenia.composetemplate.model.Feeling.feelingForType
import com.mibenia.composetemplate.model.User.ViewModel.CurrentUserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.SoberTimeViewModel
import com.mibenia.composetemplate.signUpFreshUser
import com.mibenia.composetemplate.view.ui.components.Feeling.ViewModel.FeelingListViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Date

/** A refused delete still calls back (the delete itself: SettingsUiTest), sober time and money saved, feelings, butterflies. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class AccountTest {
    /**
     * The extra minute keeps the date past the whole-day mark, so the count cannot fall a day
     * short: daysAgo(2) is 48 h and 1 min ago.
     */
    private fun daysAgo(days: Int) = Date(System.currentTimeMillis() - days * 86_400_000L - 60_000L)

    @Test
    fun failedDeleteStillCallsBack() {
        val other = signUpFreshUser()
        signUpFreshUser()
        // Starts as a non-null placeholder so the wait can tell a callback with null apart from no
        // callback yet; the "pending" message marks no callback yet.
        var result: Exception? = Exception("pending")
        // other is no longer signed in, since a second user was signed up after them, so this
        // delete is made by another user.
        other.deleteUser("not mine") { result = it }
        idleUntil("delete refused") { result?.message != "pending" }
        assertNotNull(result)
    }

    @Test
    fun soberTimeAndMoneySaved() {
        val me = signUpFreshUser()
        me.sobrietyDate = daysAgo(2); me.dailySpend = 10; me.save()
        val vm = CurrentUserViewModel.current()!!
        vm.onObjectLoaded()
        idleUntil("profile loaded") { vm.dailySpend == 10 }
        // Two whole days at a daily spend of 10 give 2 × 10 = 20.
        assertEquals(20f, vm.getAmountSaved(), 0.1f)
        assertTrue(SoberTimeViewModel(me.sobrietyDate).components.any { it.unit == SoberTimeViewModel.Units.DAYS && it.count == 2 })
    }

    @Test
    fun feelingIsSavedAndListed() {
        val me = signUpFreshUser()
        val feeling = User.feelingForType(Feeling.FeelingType.Great)!!.apply { selectedAt = Date() }
        feeling.save()
        val list = FeelingListViewModel(me)
        list.safeInitializeQuery()
        idleUntil("feelings loaded") { list.list.any { it.objectId == feeling.objectId && it.feelingName == "Great" } }
    }

    @Test
    fun butterfliesAddUpRecipientsDays() {
        val helped = signUpFreshUser()
        helped.sobrietyDate = daysAgo(10); helped.save()
        val me = signUpFreshUser()
        Butterfly().apply { sender = me; receiver = helped }.save()
        val vm = ButterflyViewModel(me)
        vm.safeInitializeQuery()
        idleUntil("butterflies loaded") { vm.list.isNotEmpty() }
        vm.setCombinedDays()
        // A single butterfly sent to a user sober for 10 days gives combined days of 10.
        assertEquals(10, vm.days.value)
    }
}
