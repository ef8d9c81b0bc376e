/*
 * Extensions on UserViewModel for building a test model, filtering and sorting follow lists,
 * message-permission settings, looking up users and keeping badge counts. Follow filtering reads
 * the temp lists copied by setTempFollowList, sorts and searches them on a background dispatcher,
 * and publishes the result to displayedFollowList on Main. Badge counts live both in the model's
 * per-type counters and in a BadgeStats object that is saved in the background.
 * fetchBadgeStatsIfNeeded loads stored stats or rebuilds them through fetchBadgeStats, and
 * incrementBadgeCount uses its rebuilt flag to decide whether to add one more.
 */
package com.mibenia.composetemplate.model.User.ViewModel

import androidx.lifecycle.viewModelScope
import com.mibenia.composetemplate.model.BadgeStats.BadgeStats
import com.mibenia.composetemplate.model.BadgeStats.badgeStatsQuery
import com.mibenia.composetemplate.model.BadgeStats.createBadgeStats
import com.mibenia.composetemplate.model.Badge.BadgeType
import com.mibenia.composetemplate.model.FollowObject.FollowObject
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.fetchBadgeStats
import com.mibenia.composetemplate.model.User.generateTestUser
import com.mibenia.composetemplate.model.User.getAUser
import com.parse.ParseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// ************************************************************
// MARK: - Factory
// ************************************************************

fun UserViewModel.Companion.generateTestVM(): UserViewModel {
    return UserViewModel(User.generateTestUser())
}

// ************************************************************
// MARK: - Filter Followers
// ************************************************************

fun UserViewModel.setTempFollowList() {
    // filterFollowCells reads only these temp copies, so call this first; while they are null the
    // filter falls back to an empty list and shows nothing.
    tempFollowingList = followingListViewModel.list
    tempFollowerList = followerListViewModel.list
}

/**
 * Segment 0 shows followers and 1 shows followed users; any other value shows an empty list. For
 * example, segment 0 with "Date: latest" orders follower records newest first, keeps those whose
 * follower is a User, then applies the search.
 */
fun UserViewModel.filterFollowCells(selectedSegment: Int, searchQuery: String, sort: String) {
    viewModelScope.launch (Dispatchers.Default) {
        val filteredList = when (selectedSegment) {
            0 -> {
                // Sorting happens on the FollowObject records before mapping, because the User
                // values that come out carry no follow date.
                val currentList = sortFollowObject(tempFollowerList.orEmpty(), sort)
                // Records whose follower is not a User are dropped, so the following cast cannot
                // fail.
                currentList.filter { user -> user.follower is User }.map { it.follower as User }
            }
            1 -> {
                val currentList = sortFollowObject(tempFollowingList.orEmpty(), sort)
                currentList.filter { user -> user.following is User }.map { it.following as User }
            }
            else -> emptyList()
        }

        // search - filter by username when there is a search query
        val searchList = if (searchQuery.count() != 0) filteredList.filter { it.protectedViewModel().username.orEmpty().contains(searchQuery, ignoreCase = true) } else filteredList

        // The list is built on Dispatchers.Default, so the displayed list is assigned back on
        // Main.
        withContext(Dispatchers.Main) {
            displayedFollowList = searchList
        }
    }
}

/**
 * The sort string must match one of the three labels exactly; any other value returns an empty
 * list instead of the input.
 */
fun UserViewModel.sortFollowObject(list: List<FollowObject>, sort: String): List<FollowObject> {
    // not sorted list
    if (sort == "Default")
    {
        return list
    }
    else if (sort == "Date: latest")
    {
        return list.sortedByDescending { it.createdAt }
    }
    else if (sort == "Date: oldest")
    {
        return list.sortedBy { it.createdAt }
    }
    return emptyList()
}

// ************************************************************
// MARK: - Settings
// ************************************************************

fun UserViewModel.switchMessageSetting(type: String, value: Boolean) {
    // Turning "Everyone" on also turns on followers, and turning "People you follow" off also
    // turns "Everyone" off; any other type changes neither flag.
    if (type == "Everyone") {
        allowMessagesFromEveryone = value
        if (value) {
            allowMessagesFromFollowers = true
        }
    }
    else if (type == "People you follow") {
        allowMessagesFromFollowers = value
        if (!value) {
            allowMessagesFromEveryone = false && data.allowMessagesFromFollowers == true
        }
    }
    // Both flags are copied to data and saved whatever the type was, so an unknown type just
    // re-saves the current values.
    data.allowMessagesFromEveryone = allowMessagesFromEveryone
    data.allowMessagesFromFollowers = allowMessagesFromFollowers
    data.saveInBackground()
}

// ************************************************************
// MARK: - Get Users
// ************************************************************

fun UserViewModel.Companion.getAUser(userId: String, callback: (User) -> Unit) {
    // The callback runs only when a user comes back; on an error or a null user nothing is called.
    User.getAUser(userId) { user, error ->
        user?.let(callback)
    }
}

// ************************************************************
// MARK: - Badges
// ************************************************************

fun UserViewModel.getBadgeCount(badgeType: BadgeType): Int {
    // Matches on the slug; an unknown slug or a counter that was never loaded counts as 0.
    return when (badgeType.slug) {

        "loveThis" -> loveThisCount ?: 0
        "inspirational" -> inspirationalCount ?: 0
        "stayStrong" -> stayStrongCount ?: 0
        "wiseWords" -> wiseWordCount ?: 0
        "neverAlone" -> neverAloneCount ?: 0
        else -> 0
    }
}

// ************************************************************
// MARK: - Badge Stats

/** [callback] gets true when the stats were rebuilt from the user's badges, which already count every saved badge. */
fun UserViewModel.fetchBadgeStatsIfNeeded(callback: (rebuilt: Boolean) -> Unit = {}) {
    // Already fetched
    if (badgeStats != null) {
        // false tells the caller the stats were not rebuilt, so it should add the new badge
        // itself.
        callback(false)
        return
    }

    // Queries the stored stats for data. On an error the callback gets false and badgeStats stays
    // null.
    BadgeStats.badgeStatsQuery(data).findInBackground { badgeStats: List<BadgeStats>?, error: ParseException? ->
        if (error != null) { callback(false); return@findInBackground }
        // Only the first stored stats object is used; any others are ignored.
        val stats = badgeStats?.firstOrNull()
        stats?.let {
            loveThisCount = stats.loveThisCount
            neverAloneCount = stats.neverAloneCount
            wiseWordCount = stats.wiseWordsCount
            inspirationalCount = stats.inspirationalCount
            stayStrongCount = stats.stayStrongCount
            this.badgeStats = stats
            callback(false)
        } ?: run {
            // No stored stats yet: aggregate them from the user's badges
            fetchBadgeStats { callback(true) }
        }
    }
}

/**
 * Aggregates all types of user's badge counts into BadgeStats.
 * @param callback Called once the new stats have been saved
 */
fun UserViewModel.fetchBadgeStats(callback: () -> Unit = {}) {
    // Runs on IO. data.fetchBadgeStats supplies the user's badges, and each type is counted by
    // slug.
    viewModelScope.launch (Dispatchers.IO) {
        data.fetchBadgeStats { badges ->
            val slugList = badges.map { it.slug }
            val loveThis = slugList.count { slug -> slug == "loveThis" }
            val neverAlone = slugList.count { slug -> slug == "neverAlone" }
            val wiseWords = slugList.count { slug -> slug == "wiseWords" }
            val inspirational = slugList.count { slug -> slug == "inspirational" }
            val stayStrong = slugList.count { slug -> slug == "stayStrong" }
            // total counts every badge, including unknown slugs; for example, slugs loveThis,
            // loveThis, wiseWords and one other give loveThis 2, wiseWords 1 and total 4.
            val total = slugList.count()

            // Update Stats
            val stats = BadgeStats.createBadgeStats(
                user = data,
                totalBadgeCount = total,
                loveThisCount = loveThis,
                neverAloneCount = neverAlone,
                wiseWordsCount = wiseWords,
                inspirationalCount = inspirational,
                stayStrongCount = stayStrong
            )
            // The model fields are set on Main. The callback runs when the save finishes, and the
            // save's error is not checked.
            viewModelScope.launch (Dispatchers.Main) {
                this@fetchBadgeStats.loveThisCount = loveThis
                this@fetchBadgeStats.neverAloneCount = neverAlone
                this@fetchBadgeStats.wiseWordCount = wiseWords
                this@fetchBadgeStats.inspirationalCount = inspirational
                this@fetchBadgeStats.stayStrongCount = stayStrong
                this@fetchBadgeStats.badgeStats = stats

                stats.saveInBackground { callback() }
            }
        }
    }
}

/**
 * Increments the correct badge count in user VM. You still need to call badgeStats.saveInBackground() after calling this method.
 */
fun UserViewModel.incrementBadgeCountInVM(badgeType: BadgeType) {
    // A null counter starts at 1 and any other value goes up by one, so 4 becomes 5. The total
    // only changes while badgeStats exists, but it does change for unknown slugs.
    badgeStats?.let {
        it.totalBadgeCount = if (it.totalBadgeCount != null) it.totalBadgeCount!! + 1 else 1
    }
    when (badgeType.slug) {
        "loveThis" -> {
            loveThisCount = if (loveThisCount != null) loveThisCount!! + 1 else 1
            // The model counter goes up even when badgeStats is null; only the copy into the stats
            // object is skipped.
            badgeStats?.loveThisCount = loveThisCount
        }
        "inspirational" -> {
            inspirationalCount = if (inspirationalCount != null) inspirationalCount!! + 1 else 1
            badgeStats?.inspirationalCount = inspirationalCount
        }
        "stayStrong" -> {
            stayStrongCount = if (stayStrongCount != null) stayStrongCount!! + 1 else 1
            badgeStats?.stayStrongCount = stayStrongCount
        }
        "wiseWords" -> {
            wiseWordCount = if (wiseWordCount != null) wiseWordCount!! + 1 else 1
            badgeStats?.wiseWordsCount = wiseWordCount
        }
        "neverAlone" -> {
            neverAloneCount = if (neverAloneCount != null) neverAloneCount!! + 1 else 1
            badgeStats?.neverAloneCount = neverAloneCount
        }
        else -> {}
    }
}

/**
 * If stats were just rebuilt, nothing more is done. Otherwise the counters are incremented and the
 * stats are saved. After a failed query badgeStats is still null, so only the model counters
 * change and nothing is saved.
 */
fun UserViewModel.incrementBadgeCount(badgeType: BadgeType) {
    fetchBadgeStatsIfNeeded { rebuilt ->
        // Stats rebuilt from the badges already count this one.
        if (rebuilt) return@fetchBadgeStatsIfNeeded
        // Increment BadgeStats count
        incrementBadgeCountInVM(badgeType)

        // Save the updated BadgeStats
        badgeStats?.saveInBackground()
    }
}
