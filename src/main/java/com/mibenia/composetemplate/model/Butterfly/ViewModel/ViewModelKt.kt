/*
 * Sums the whole days since each distinct user's sobrietyDate, either into the view model's days
 * state or as a returned count.
 */
@file:JvmName("ViewModelKt")

package com.mibenia.composetemplate.model.Butterfly.ViewModel

import com.mibenia.composetemplate.model.User.User
import java.util.Date

fun ButterflyViewModel.setCombinedDays() {
    // Resets first, since the loop adds onto the current value.
    days.value = 0
    val recipientsAndSecondGen = recipients().distinctBy{ it?.objectId }
    recipientsAndSecondGen.forEach {
        val date = it?.sobrietyDate
        if (date != null) {
            days.value += date.getDiffDays()
        }
    }
}
fun List<User>.daysForUsers(): Int {
    var days = 0
    distinctBy { it.objectId }.forEach {
        val date = it.sobrietyDate
        if (date != null) {
            days += date.getDiffDays()
        }
    }
    return days
}
fun Date.getDiffDays(previousDate: Date? = null): Int {
    val diff = (if (previousDate != null) {
        previousDate
        } else {
        Date()
        }). time - this.time
    // Integer division truncates, so dates 36 hours apart give 1, and a date in the future gives a
    // negative count.
    val daysDiff = diff / (1000*60*60*24)
    return daysDiff.toInt()
}
