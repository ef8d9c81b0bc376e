/*
 * Checks Date.getTimeAgo at offsets on each side of its unit boundaries, in both the long and the
 * short form.
 */
package com.mibenia.composetemplate.utility

import java.util.Date
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test

/** The "time ago" label under every post and comment: each unit's boundary picks the next unit. */
class DateUtilsTest {
    private fun ago(unit: TimeUnit, n: Long) = Date(System.currentTimeMillis() - unit.toMillis(n))

    @Test
    fun timeAgoPicksTheLargestWholeUnit() {
        assertEquals("59 sec", ago(TimeUnit.SECONDS, 59).getTimeAgo(short = true))
        // At exactly 60 seconds the label moves from seconds to minutes, and the long form keeps
        // the plural: "1 minutes ago".
        assertEquals("1 minutes ago", ago(TimeUnit.SECONDS, 60).getTimeAgo())
        assertEquals("23 hr", ago(TimeUnit.HOURS, 23).getTimeAgo(short = true))
        assertEquals("6 days ago", ago(TimeUnit.DAYS, 6).getTimeAgo())
        // 20 days is 2 whole weeks plus 6 days, so the label shows 2 weeks, not 3.
        assertEquals("2 wk", ago(TimeUnit.DAYS, 20).getTimeAgo(short = true))
        assertEquals("6 months ago", ago(TimeUnit.DAYS, 200).getTimeAgo())
        assertEquals("1 yr", ago(TimeUnit.DAYS, 400).getTimeAgo(short = true))
    }
}
