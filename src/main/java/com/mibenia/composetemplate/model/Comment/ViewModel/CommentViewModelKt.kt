/*
 * Extension functions on CommentViewModel delete and edit a comment, list its replies, and send
 * one of five badge types. Badge state is kept per slug in three places: badgeSlugs, one sender-id
 * list per type, and one BadgeListViewModel per type. Each of these is chosen by matching
 * badgeType.slug against the same five strings. sendBadge returns early if the current user
 * already appears in that type's sender list. Otherwise it appends the user's id, updates slugs
 * and likers locally, and saves the badge. After a successful save it adds the badge to the sender
 * list, increments the author's badge count and persists the comment, then reports the result on
 * the main dispatcher.
 */
package com.mibenia.composetemplate.model.Comment.ViewModel

import androidx.lifecycle.viewModelScope
import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.Services.Analytics.logEvent
import com.mibenia.composetemplate.model.Badge.Badge
import com.mibenia.composetemplate.model.Badge.BadgeListViewModel
import com.mibenia.composetemplate.model.Badge.BadgeType
import com.mibenia.composetemplate.model.Badge.saveBadge
import com.mibenia.composetemplate.model.Comment.Comment
import com.mibenia.composetemplate.model.Comment.updateCommentForBadge
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.model.User.ViewModel.incrementBadgeCount
import com.mibenia.composetemplate.view.ui.addUnique
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun CommentViewModel.deleteComment(callback: (Exception?) -> Unit) {
    viewModelScope.launch {
        data.deleteInBackground { callback(it) }
    }
}


/**
 * Returns the comments in the list whose commentRepliedTo has this comment's objectId, sorted
 * newest first by createdAt.
 */
fun Comment.commentsThatAreReplies(viewModel: CommentListViewModel): List<Comment> {
    return viewModel.list
        .filter { it.commentRepliedTo?.objectId == this@commentsThatAreReplies.objectId }
        .sortedByDescending { it.createdAt }
        .toMutableList()
}

/**
 * The new content is written to data before the save. The local content and the analytics event
 * change only when the save callback reports a null error. The callback receives that error, or
 * null, in both cases.
 */
fun CommentViewModel.editComment(content: String, callback: (Exception?) -> Unit) {
    viewModelScope.launch {
        data.content = content
        data.saveInBackground {
            if (it == null) {
                SidekickAnalytics.shared.logEvent("Comment_Edited")
                this@editComment.content = content
            }
            callback(it)
        }
    }
}

/**
 * Counts how often the slug occurs in badgeSlugs. For example, ["loveThis", "wiseWords",
 * "loveThis"] gives 2 for loveThis. A null list or an unknown slug gives 0.
 */
fun CommentViewModel.getBadgeCount(badgeType: BadgeType): Int {
    return when (badgeType.slug) {
        "loveThis" -> badgeSlugs?.filter { it == "loveThis" }?.size ?: 0
        "inspirational" -> badgeSlugs?.filter { it == "inspirational" }?.size ?: 0
        "stayStrong" -> badgeSlugs?.filter { it == "stayStrong" }?.size ?: 0
        "wiseWords" -> badgeSlugs?.filter { it == "wiseWords" }?.size ?: 0
        "neverAlone" -> badgeSlugs?.filter { it == "neverAlone" }?.size ?: 0
        else -> 0
    }
}

/**
 * An unknown slug does nothing.
 */
fun CommentViewModel.badgeSenderOnAppear(badgeType: BadgeType) {
    when (badgeType.slug) {
        "loveThis" -> loveThis.onAppear()
        "inspirational" -> inspirational.onAppear()
        "stayStrong" -> stayStrong.onAppear()
        "wiseWords" -> wiseWords.onAppear()
        "neverAlone" -> neverAlone.onAppear()
    }
}

fun CommentViewModel.addBadgeToList(badgeType: BadgeType, badge: Badge) {
    // Nothing is added unless there is a current UserViewModel.
    if (UserViewModel.current() == null) return
    getBadgeSenderList(badgeType).list.addUnique(listOf(badge), viewModel = this)
}

/**
 * An unknown slug falls back to the loveThis list.
 */
fun CommentViewModel.getBadgeSenderList(badgeType: BadgeType): BadgeListViewModel {
    return when (badgeType.slug) {
        "loveThis" -> loveThis
        "inspirational" -> inspirational
        "stayStrong" -> stayStrong
        "wiseWords" -> wiseWords
        "neverAlone" -> neverAlone
        else -> loveThis
    }
}

fun CommentViewModel.sendBadge(badgeType: BadgeType, finished: (Boolean) -> Unit) {
    val currentUser = User.current()
    // A user sends each badge type at most once
    if ((getBadgeSenderIds(badgeType))?.contains(UserViewModel.current()?.id) == true) return
    currentUser?.let { user ->
        val newSenderIds = updateBadgeSenderIds(badgeType)
        // The sender ids have already been updated at this point, before the save has run or
        // succeeded.
        viewModelScope.launch(Dispatchers.Default) {
            // The slug is appended even if it is already present, because getBadgeCount counts one
            // occurrence per send.
            val newSlugs: MutableList<String?> = badgeSlugs?.plus(badgeType.slug)?.toMutableList() ?: mutableListOf(badgeType.slug)
            val newLikers: MutableList<User?> = likers?.toMutableList() ?: mutableListOf()
            // The likers list keeps at most one entry per user, compared by objectId.
            if (newLikers.none { it?.objectId == user.objectId }) {
                newLikers.add(user)
            }
            badgeSlugs = newSlugs
            likers = newLikers.filterNotNull()
            Badge.saveBadge(badgeType, data) { success, badge ->
                if (!success) {
                    // finished is always delivered on the main dispatcher.
                    viewModelScope.launch(Dispatchers.Main) {
                        finished(false)
                    }
                    // When the save fails, the sender list, the author's count and the stored
                    // comment are left untouched.
                    return@saveBadge
                }
                if (badge != null) {
                    addBadgeToList(badgeType, badge)
                }
                // Increments the badge count of the comment's author, not of the sender.
                data.user?.protectedViewModel()?.let {
                    it.incrementBadgeCount(badgeType)
                }
                // Persists the new slugs, likers and sender ids. finished receives true only when
                // this update reports a null error.
                data.updateCommentForBadge(
                    badgeType,
                    newSlugs,
                    newLikers,
                    newSenderIds
                ) {
                    viewModelScope.launch(Dispatchers.Main) {
                        finished(it == null)
                    }
                }
            }
        }
    }
}



fun CommentViewModel.updateBadgeSenderIds(badgeType: BadgeType): MutableList<String?>? {
    // Falls back to an empty string when there is no current user.
    val currentUserId = UserViewModel.current()?.data?.objectId ?: ""
    // Each case appends the id to that type's list, creating the list if it is null, and returns
    // it. For example, null plus "abc" gives ["abc"]. An unknown slug returns a new empty list and
    // changes no state.
    when (badgeType.slug) {
        "loveThis" -> {
            loveThisSenderIds =
                loveThisSenderIds?.plus(currentUserId)?.toMutableList() ?: mutableListOf(currentUserId)
            return loveThisSenderIds
        }
        "inspirational" -> {
            inspirationalSenderIds =
                inspirationalSenderIds?.plus(currentUserId)?.toMutableList() ?: mutableListOf(currentUserId)
            return inspirationalSenderIds
        }
        "stayStrong" -> {
            stayStrongSenderIds =
                stayStrongSenderIds?.plus(currentUserId)?.toMutableList() ?: mutableListOf(currentUserId)
            return stayStrongSenderIds
        }
        "wiseWords" -> {
            wiseWordsSenderIds =
                wiseWordsSenderIds?.plus(currentUserId)?.toMutableList() ?: mutableListOf(currentUserId)
            return wiseWordsSenderIds
        }
        "neverAlone" -> {
            neverAloneSenderIds =
                neverAloneSenderIds?.plus(currentUserId)?.toMutableList() ?: mutableListOf(currentUserId)
            return neverAloneSenderIds
        }
        else -> return mutableListOf()
    }
}


/**
 * An unknown slug yields an empty list, so the repeat-sender check in sendBadge passes.
 */
fun CommentViewModel.getBadgeSenderIds(badgeType: BadgeType): List<String?>? {
    when (badgeType.slug) {
        "loveThis" -> return loveThisSenderIds
        "inspirational" -> return inspirationalSenderIds
        "stayStrong" -> return stayStrongSenderIds
        "wiseWords" -> return wiseWordsSenderIds
        "neverAlone" -> return neverAloneSenderIds
        else -> return mutableListOf()
    }
}
