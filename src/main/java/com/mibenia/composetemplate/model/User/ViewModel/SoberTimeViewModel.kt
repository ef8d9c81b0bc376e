/*
 * Holds a start date as Compose state and turns it into a short list of elapsed-time components,
 * each with a count, a percentage progress and a unit. calculate, run once from init, fills
 * components with up to three entries and posts up to seven to allComponents through LiveData.
 * updateDate swaps the date and recomputes only components. setComponentsForDate does all the
 * work: a null date falls back to Date().yesterday(), counts come from the date utility
 * extensions, and non-positive counts are dropped before sorting by smallest count.
 */
package com.mibenia.composetemplate.model.User.ViewModel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.mibenia.composetemplate.utility.daysUntilNow
import com.mibenia.composetemplate.utility.hoursUntilNow
import com.mibenia.composetemplate.utility.minutesUntilNow
import com.mibenia.composetemplate.utility.monthsUntilNow
import com.mibenia.composetemplate.utility.random
import com.mibenia.composetemplate.utility.secondsUntilNow
import com.mibenia.composetemplate.utility.weeksUntilNow
import com.mibenia.composetemplate.utility.yearsUntilNow
import com.mibenia.composetemplate.utility.yesterday
import java.util.Calendar
import java.util.Date

class SoberTimeViewModel(item: Date?): ViewModel() {
    companion object {
        /**
         * Built once, when the companion object is first used, from Date().random().
         */
        val test = SoberTimeViewModel(Date().random())
    }
    var date: MutableState<Date?> = mutableStateOf(item)
    /**
     * A plain var, not State, so Compose does not recompose when it is reassigned.
     */
    var components: List<DateComponent> = emptyList()
    private val _allComponents = MutableLiveData<List<DateComponent>>()
    val allComponents: LiveData<List<DateComponent>> = _allComponents

    init {
        calculate()
    }

    private fun updateComponents() {
        // Posts asynchronously, so observers see the list only after dispatch; the limit of seven
        // exceeds the six entries built, so every positive-count entry is kept.
        _allComponents.postValue(setComponentsForDate(7))
    }

    fun calculate() {
        components = setComponentsForDate()
        updateComponents()
    }

    fun updateDate(date: Date?) {
        this.date.value = date
        // Only components is refreshed here; allComponents keeps its last posted list until
        // calculate runs.
        components = setComponentsForDate()
    }

    class DateComponent(val count: Int, val progress: Float, val unit: Units, val date: Date)
    enum class Units {SECONDS, MINUTES, HOURS, DAYS, WEEKS, MONTHS, YEARS}

    /**
     * Example with limit 3: if the extensions give 120 minutes, 2 hours and 0 for the rest,
     * filtering keeps MINUTES and HOURS, and sorting puts HOURS (2) first.
     */
    private fun setComponentsForDate(limit: Int = 3): List<DateComponent> {
        val date: Date = date.value ?: Date().yesterday()
        val now = Date()
        val minutesUntilNow = date.minutesUntilNow()
        val hoursUntilNow: Long = date.hoursUntilNow()
        val daysUntilNow: Long = date.daysUntilNow()
        val weeksUntilNow: Long = date.weeksUntilNow()
        val monthUntilNow = date.monthsUntilNow()
        val yearsUntilNow = date.yearsUntilNow()

        val cal = Calendar.getInstance()
        cal.time = date
        val secondsFloat = date.secondsUntilNow() % 10
        val secondsProgress = secondsFloat
        // Each progress value is the percentage toward the next whole unit
        val hoursFloat = hoursUntilNow % 168f / 168f
        val hoursProgress = hoursFloat * 100
        // Feeds the MONTHS entry using a fixed 30-day month, so 15 days gives 50.
        val weeksFloat = daysUntilNow % 30f / 30f
        val weeksProgress = weeksFloat * 100
        // Read from the start date's year, so a leap start year gives 366 and any other year gives
        // 365.
        val monthDays = cal.getActualMaximum(Calendar.DAY_OF_YEAR)
        val yearDays = if(monthDays == 366) 366 else 365
        val monthDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
        // Feeds the MINUTES entry: 30 seconds past a whole minute gives 50.
        val monthDayProgress: Float = ((date.secondsUntilNow() % 60f) / 60f) * 100f
        // 1440 is minutes per day; feeds the DAYS entry, so 720 minutes gives 50.
        val monthsProgress: Float = ((date.minutesUntilNow() % 1440f) / 1440f) * 100f
        val yearsProgress = (daysUntilNow % yearDays) / yearDays.toFloat() * 100f
        // Feeds the HOURS entry: 45 minutes past a whole hour gives 75.
        val hourFloat = (minutesUntilNow % 60f) / 60f
        val hoursProgress1 = hourFloat * 100f
        listOf(
            DateComponent(
                minutesUntilNow.toInt(),
                monthDayProgress,
                Units.MINUTES,
                date
            ),
            DateComponent(
                hoursUntilNow.toInt(),
                hoursProgress1,
                Units.HOURS,
                date
            ),
            DateComponent(
                daysUntilNow.toInt(),
                monthsProgress,
                Units.DAYS,
                date
            ),
            DateComponent(
                weeksUntilNow.toInt(),
                hoursProgress,
                Units.WEEKS,
                date
            ),
            DateComponent(
                monthUntilNow.toInt(),
                weeksProgress,
                Units.MONTHS,
                date
            ),
            DateComponent(
                yearsUntilNow.toInt(),
                yearsProgress,
                Units.YEARS,
                date
            ),

        ).filter{it.count > 0}.sortedBy { it.count }.let {
            // This return leaves setComponentsForDate itself; fewer than limit entries come back
            // when fewer counts are positive, and an empty list when none are.
            return it.take(limit);
        }

    }
}
