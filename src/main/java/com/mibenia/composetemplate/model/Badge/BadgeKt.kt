/*
 * Builds a badge for a comment from a badge type and saves it in the background, reporting the
 * outcome through a callback.
 */
package com.mibenia.composetemplate.model.Badge

import com.mibenia.composetemplate.model.Comment.Comment
import com.mibenia.composetemplate.model.User.User

fun Badge.Companion.newBadge(badgeType: BadgeType, comment: Comment): Badge {
    val badge = Badge()
    badge.name = badgeType.name
    badge.slug = badgeType.slug
    badge.emoji = badgeType.emoji
    badge.content = comment.content
    badge.descriptionString = badgeType.descriptionString
    badge.comment = comment
    // If nobody is logged in, from stays unset because the setter skips null.
    badge.from = User.current()
    badge.to = comment.user
    return badge
}

fun Badge.Companion.saveBadge(badgeType: BadgeType, comment: Comment, finished: (Boolean, Badge) -> Unit) {
    val badge = Badge.newBadge(badgeType, comment)
    // The badge is passed on both success and failure, but the exception itself is not forwarded.
    badge.saveInBackground { e ->
        if (e == null) {
            finished(true, badge)
        } else {
            finished(false, badge)
        }
    }
}
