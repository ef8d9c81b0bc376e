/*
 * Builds an unsaved BadgeStats with every count filled in and links it to the user twice: as a
 * pointer, and as the userId string that badgeStatsQuery filters on.
 */
@file:JvmName("BadgeStatsKt")

package com.mibenia.composetemplate.model.BadgeStats

import com.parse.ParseUser

fun BadgeStats.Companion.createBadgeStats(
    user: ParseUser,
    totalBadgeCount: Int,
    loveThisCount: Int,
    neverAloneCount: Int,
    wiseWordsCount: Int,
    inspirationalCount: Int,
    stayStrongCount: Int
): BadgeStats {
    return BadgeStats().apply {
        this.user = user
        // An unsaved user has a null objectId, which the setter skips.
        this.userId = user.objectId
        this.totalBadgeCount = totalBadgeCount
        this.loveThisCount = loveThisCount
        this.neverAloneCount = neverAloneCount
        this.wiseWordsCount = wiseWordsCount
        this.inspirationalCount = inspirationalCount
        this.stayStrongCount = stayStrongCount
    }
}
