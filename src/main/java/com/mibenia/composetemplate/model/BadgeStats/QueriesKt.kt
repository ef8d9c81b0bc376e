/*
 * Looks up BadgeStats by the plain userId string, not the user pointer, matching what
 * createBadgeStats writes.
 */
@file:JvmName("QueriesKt")

package com.mibenia.composetemplate.model.BadgeStats

import com.mibenia.composetemplate.model.User.User
import com.parse.ParseQuery

fun BadgeStats.Companion.badgeStatsQuery(user: User): ParseQuery<BadgeStats> {
    val query = ParseQuery.getQuery(BadgeStats::class.java)
    query?.whereEqualTo("userId", user.objectId)
    return query!!
}
