/*
 * Records which users sent a badge on a comment, optionally replaces its badge slugs and likers,
 * and saves it. The save result reaches the caller as a nullable error message.
 */
@file:JvmName("CommentKt")

package com.mibenia.composetemplate.model.Comment

import com.mibenia.composetemplate.model.Badge.BadgeType
import com.mibenia.composetemplate.model.User.User

fun Comment.updateCommentForBadge(
    badgeType: BadgeType,
    badgeSlugs: MutableList<String?>?,
    likers: MutableList<User?>?,
    ids: MutableList<String?>?,
    finished: (String?) -> Unit
) {
    // A null ids list leaves the stored sender ids unchanged, because the property setter ignores
    // null.
    updateBadgeSenderIds(badgeType, ids)
    badgeSlugs?.let {
        this.badgeSlugs = badgeSlugs
    }

    likers?.let {
        this.likers = likers
    }

    // finished receives null on success and the exception's message on failure.
    saveInBackground { e ->
        if (e == null) {
            finished(null)
        } else {
            finished(e.message)
        }
    }

}

fun Comment.updateBadgeSenderIds(badgeType: BadgeType, ids: MutableList<String?>?) {
    // Each known slug selects its own sender-id list; any other slug writes to loveThisSenderIds.
    when (badgeType.slug) {
        "loveThis" ->
            this.loveThisSenderIds = ids
        "inspirational" ->
            this.inspirationalSenderIds = ids
        "stayStrong" ->
            this.stayStrongSenderIds = ids
        "wiseWords" ->
            this.wiseWordsSenderIds = ids
        "neverAlone" ->
            this.neverAloneSenderIds = ids
        else ->
            this.loveThisSenderIds = ids
    }
}
