/*
 * Builds unexecuted badge queries, which the caller runs and may narrow further.
 */
package com.mibenia.composetemplate.model.Badge

import com.mibenia.composetemplate.model.Comment.Comment
import com.mibenia.composetemplate.model.User.User
import com.parse.ParseQuery

/**
 * This matches every badge of this type on the comment, from any sender.
 */
fun Badge.Companion.badgeSenderQuery(comment: Comment, badgeType: BadgeType): ParseQuery<Badge> {
    return ParseQuery.getQuery(Badge::class.java).apply {
        whereEqualTo("comment", comment)
        whereEqualTo("slug", badgeType.slug)
    }
}

fun Badge.Companion.badgeStatsQuery(user: User): ParseQuery<Badge> {
    return ParseQuery.getQuery(Badge::class.java).apply {
        whereEqualTo("to", user)
        // The result cap is raised to 10000 so that per-user stats are not cut off at the server's
        // default page size.
        limit = 10000
    }
}
