/*
 * Maps a Parse "BadgeStats" row to typed Kotlin properties. Each getter reads a named column, and
 * each setter writes it back with put, so values live only in the ParseObject's own key-value
 * store. Setters skip null, so assigning null leaves the stored value unchanged rather than
 * clearing it.
 */
package com.mibenia.composetemplate.model.BadgeStats

import com.mibenia.composetemplate.model.User.User
import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseUser

@ParseClassName("BadgeStats")
class BadgeStats : ParseObject() {
    var userId: String?
        get() = getString("userId")
        set(value) {
            if (value != null) {
                put("userId", value)
            }
        }
    var user: ParseUser?
        get() = getParseUser("user") as? User
        set(value) {
            if (value != null) {
                put("user", value)
            }
        }
    /**
     * Parse's getInt returns 0 for a missing key, so these counts read 0, not null, when unset.
     */
    var totalBadgeCount: Int?
        get() = getInt("totalBadgeCount")
        set(value) {
            value?.let { put("totalBadgeCount", it) }
        }
    var loveThisCount: Int?
        get() = getInt("loveThisCount")
        set(value) {
            value?.let { put("loveThisCount", it) }
        }
    var neverAloneCount: Int?
        get() = getInt("neverAloneCount")
        set(value) {
            value?.let { put("neverAloneCount", it) }
        }
    var wiseWordsCount: Int?
        get() = getInt("wiseWordsCount")
        set(value) {
            value?.let { put("wiseWordsCount", it) }
        }
    var inspirationalCount: Int?
        get() = getInt("inspirationalCount")
        set(value) {
            value?.let { put("inspirationalCount", it) }
        }
    var stayStrongCount: Int?
        get() = getInt("stayStrongCount")
        set(value) {
            value?.let { put("stayStrongCount", it) }
        }

    /**
     * The empty companion gives the createBadgeStats and badgeStatsQuery extensions a receiver.
     */
    companion object
}
