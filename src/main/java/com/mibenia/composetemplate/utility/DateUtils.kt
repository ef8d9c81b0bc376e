/*
 * Extension functions on Date that build dates relative to the current clock and measure how much
 * time has passed from a date until now. The elapsed-time helpers subtract the date's milliseconds
 * from the current time and convert with TimeUnit, which truncates. So 90 seconds counts as 1
 * minute. monthsUntilNow instead compares calendar fields, so it can disagree with getTimeAgo's
 * 30-day months.
 */
package com.mibenia.composetemplate.utility

import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The result is built from the current time, so it is the moment exactly one day before now.
 */
fun Date.yesterday(): Date {
  val calendar = Calendar.getInstance()
  calendar.add(Calendar.DAY_OF_YEAR, -1)
  return calendar.time
}

/**
 * The result lands between 30 and 60 days before now, at a random time of day.
 */
fun Date.random(): Date {
  val calendar = Calendar.getInstance()
  calendar.time = Date()
  calendar.add(Calendar.DAY_OF_YEAR, -30)

  val agoDate = calendar.time

  // shuffled().first() picks one value evenly. For example, -12 added to the 30-days-ago date
  // gives a day 42 days back.
  val days = (0 downTo -30).shuffled().first()

  calendar.time = agoDate
  calendar.add(Calendar.DAY_OF_YEAR, days)

  val hours = (0..23).shuffled().first()
  val minutes = (0..59).shuffled().first()
  val seconds = (0..59).shuffled().first()
  val milliseconds = (0..999).shuffled().first()
  calendar.set(Calendar.HOUR_OF_DAY, hours)
  calendar.set(Calendar.MINUTE, minutes)
  calendar.set(Calendar.SECOND, seconds)
  calendar.set(Calendar.MILLISECOND, milliseconds)

  return calendar.time
}

/**
 * A future date gives a negative diff, so seconds is below 60 and the first branch shows a
 * negative count.
 */
fun Date.getTimeAgo(short: Boolean = false): String {
  val now = Date()
  val diff = now.time - this.time

  val seconds = TimeUnit.MILLISECONDS.toSeconds(diff)
  val minutes = TimeUnit.MILLISECONDS.toMinutes(diff)
  val hours = TimeUnit.MILLISECONDS.toHours(diff)
  val days = TimeUnit.MILLISECONDS.toDays(diff)

  // The branches are checked in order, so each one only sees spans too large for the units before
  // it.
  return when {
    seconds < 60 -> if (short) "$seconds sec" else "$seconds seconds ago"
    minutes < 60 -> if (short) "$minutes min" else "$minutes minutes ago"
    hours < 24 -> if (short) "$hours hr" else "$hours hours ago"
    days < 7 -> if (short) "$days d" else "$days days ago"
    // Weeks use whole-day division. For example, 10 days gives 10 / 7 = 1, which reads "1 wk".
    days < 30 -> if (short) "${days / 7} wk" else "${days / 7} weeks ago"
    // Months are counted as 30 days and years as 365, so 59 days reads "1 mo".
    days < 365 -> if (short) "${days / 30} mo" else "${days / 30} months ago"
    else -> if (short) "${days / 365} yr" else "${days / 365} years ago"
  }
}


fun Date.minutesUntilNow(): Long {
  val now = Date()
  val diff = now.time - this.time
  return TimeUnit.MILLISECONDS.toMinutes(diff)
}

fun Date.secondsUntilNow(): Long {
  val now = Date()
  val diff = now.time - this.time
  return TimeUnit.MILLISECONDS.toSeconds(diff)
}

fun Date.hoursUntilNow(): Long {
  val now = Date()
  val diff = now.time - this.time
  return TimeUnit.MILLISECONDS.toHours(diff)
}

fun Date.daysUntilNow(): Long {
  val now = Date()
  val diff = now.time - this.time
  return TimeUnit.MILLISECONDS.toDays(diff)
}

fun Date.weeksUntilNow(): Long {
  val now = Date()
  val diff = now.time - this.time
  return TimeUnit.MILLISECONDS.toDays(diff) / 7
}

fun Date.monthsUntilNow(): Long {
  val now = Calendar.getInstance()
  val past = Calendar.getInstance()
  past.time = this

  // Calendar.MONTH is zero-based on both sides, so the offset cancels out in the subtraction.
  val yearDiff = now.get(Calendar.YEAR) - past.get(Calendar.YEAR)
  val monthDiff = now.get(Calendar.MONTH) - past.get(Calendar.MONTH)
  val totalMonthDiff = (yearDiff * 12) + monthDiff

  // Adjust for day of month
  return if (now.get(Calendar.DAY_OF_MONTH) < past.get(Calendar.DAY_OF_MONTH)) {
    // A month only counts once its day of month is reached. For example, Jan 31 to Mar 15 gives 2
    // - 1 = 1.
    totalMonthDiff - 1
  } else {
    totalMonthDiff
  }.toLong()
}

fun Date.yearsUntilNow(): Long {
  val now = Date()
  val diff = now.time - this.time
  return TimeUnit.MILLISECONDS.toDays(diff) / 365
}
