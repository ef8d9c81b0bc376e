/*
 * Display helpers on DateComponent map its unit to a label, a theme color value, a countdown to
 * the next milestone and the unit name of that countdown. Each when covers all seven Units values
 * without else, so adding a unit stops compilation until every helper gets a branch. JvmName fixes
 * the Java-facing class name.
 */
@file:JvmName("SoberTimeViewModelKt")

package com.mibenia.composetemplate.model.User.ViewModel

import com.mibenia.composetemplate.utility.daysUntilNow
import com.mibenia.composetemplate.utility.hoursUntilNow
import com.mibenia.composetemplate.utility.minutesUntilNow
import com.mibenia.composetemplate.utility.secondsUntilNow
import com.mibenia.composetemplate.view.ui.theme.CloudBurst
import com.mibenia.composetemplate.view.ui.theme.Melrose
import com.mibenia.composetemplate.view.ui.theme.Navy
import com.mibenia.composetemplate.view.ui.theme.Purple80
import com.mibenia.composetemplate.view.ui.theme.Teal
import java.util.Calendar

/**
 * Labels are singular; no plural form is produced here.
 */
fun SoberTimeViewModel.DateComponent.stringForUnit(): String {
    return when(unit) {
        SoberTimeViewModel.Units.MINUTES -> "Minute"
        SoberTimeViewModel.Units.DAYS -> "Day"
        SoberTimeViewModel.Units.SECONDS -> "Second"
        SoberTimeViewModel.Units.HOURS -> "Hour"
        SoberTimeViewModel.Units.WEEKS -> "Week"
        SoberTimeViewModel.Units.MONTHS -> "Month"
        SoberTimeViewModel.Units.YEARS -> "Year"
    }
}

/**
 * SECONDS and WEEKS share CloudBurst, and MINUTES and YEARS share Teal.
 */
fun SoberTimeViewModel.DateComponent.colorForUnit(): Long {
    return when(unit) {
        SoberTimeViewModel.Units.MINUTES -> Teal
        SoberTimeViewModel.Units.DAYS -> Purple80
        SoberTimeViewModel.Units.SECONDS -> CloudBurst
        SoberTimeViewModel.Units.HOURS -> Navy
        SoberTimeViewModel.Units.WEEKS -> CloudBurst
        SoberTimeViewModel.Units.MONTHS -> Melrose
        SoberTimeViewModel.Units.YEARS -> Teal
    }
}

// get number of smaller units left until the next milestone of this unit
fun SoberTimeViewModel.DateComponent.unitsTilMilestone(): Number {
    // Typed Number because branches differ, e.g. YEARS yields an Int and MONTHS a Long.
    return when(unit) {
        SoberTimeViewModel.Units.DAYS -> {
            // 30 elapsed hours gives 30 % 24 = 6, leaving 18.
            24 - (this.date.hoursUntilNow() % 24)
        }
        SoberTimeViewModel.Units.MINUTES -> {
            60 - (this.date.secondsUntilNow() % 60)
        }
        SoberTimeViewModel.Units.SECONDS -> {
            10 - (this.date.secondsUntilNow() % 10)
        }
        SoberTimeViewModel.Units.HOURS -> {
            60 - (this.date.minutesUntilNow() % 60)
        }
        SoberTimeViewModel.Units.WEEKS -> {
            7 - (this.date.daysUntilNow() % 7)
        }
        SoberTimeViewModel.Units.MONTHS -> {
            val calendar = Calendar.getInstance()
            val calendar2 = Calendar.getInstance()
            calendar2.time = this.date
            // Example: start Jan 20, now Mar 10 gives months 2, cut to 1 since 10 < 20; calendar3
            // becomes Feb 20, day is 18 in a non-leap year, and the result is 31 − 18 = 13.
            val months = (calendar.get(Calendar.YEAR) - calendar2.get(Calendar.YEAR)) * 12 + (calendar.get(Calendar.MONTH) - calendar2.get(Calendar.MONTH))
            val adjustedMonths = if (calendar.get(Calendar.DAY_OF_MONTH) < calendar2.get(Calendar.DAY_OF_MONTH)) months - 1 else months
            val calendar3 = Calendar.getInstance()
            calendar3.time = calendar2.time
            calendar3.add(Calendar.MONTH, adjustedMonths)
            val day = (calendar.timeInMillis - calendar3.timeInMillis) / (1000 * 60 * 60 * 24)
            calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - day
        }
        SoberTimeViewModel.Units.YEARS -> {
            // Modulo on 365.25 yields a Double that is truncated: 400 days gives 34.75, then 34,
            // leaving 331.
            365 - (this.date.daysUntilNow() % 365.25).toInt()
        }
    }

}

/**
 * Names the units counted by unitsTilMilestone for the same Units value.
 */
fun SoberTimeViewModel.DateComponent.unitsTilMilestoneString(): String {
    return when(unit) {
        SoberTimeViewModel.Units.DAYS -> "hours"
        SoberTimeViewModel.Units.MINUTES -> "seconds"
        SoberTimeViewModel.Units.SECONDS -> "seconds"
        SoberTimeViewModel.Units.HOURS -> "minutes"
        SoberTimeViewModel.Units.WEEKS -> "days"
        SoberTimeViewModel.Units.MONTHS -> "days"
        SoberTimeViewModel.Units.YEARS -> "days"
    }
}
