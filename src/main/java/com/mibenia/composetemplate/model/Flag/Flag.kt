/*
 * Maps a Parse "flag" record onto typed Kotlin properties, each getter reading a field by key and
 * each setter writing only when given a non-null value, so assigning null leaves the stored field
 * unchanged rather than clearing it. The user and sender getters yield null when the stored user
 * is not a User instance. Content and comment share one key, so setting either replaces the other.
 */
package com.mibenia.composetemplate.model.Flag

import com.mibenia.composetemplate.model.Comment.Comment
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.User.User
import com.parse.ParseClassName
import com.parse.ParseObject

@ParseClassName("flag")
class Flag : ParseObject() {
    var user: User?
        get() = getParseUser("user") as? User
        set(value) {
            if (value != null) {
                put("user",value)
            }
        }
    var sender: User?
        get() = getParseUser("sender") as? User
        set(value) {
            if (value != null) {
                put("sender",value)
            }
        }
    var reason: String?
        get() = getString("reason")
        set(value) {
            if (value != null) {
                put("reason",value)
            }
        }
    var deviceId: String?
        get() = getString("deviceId")
        set(value) {
            if (value != null) {
                put("deviceId",value)
            }
        }
    var content: Post?
        get() = getParseObject("content") as Post?
        set(value) {
            if (value != null) {
                put("content",value)
            }
        }
    // Stored under the same "content" key as the post
    var comment: Comment?
        get() = getParseObject("content") as Comment?
        set(value) {
            if (value != null) {
                put("content",value)
            }
        }
    /**
     * getBoolean returns a primitive, so reading this never gives null despite the nullable type;
     * a missing field reads as false.
     */
    var banned: Boolean?
        get() = getBoolean("banned")
        set(value) {
            if (value != null) {
                put("banned",value)
            }
        }

    /**
     * Left empty so that extension functions such as checkIfBanned can be declared on
     * Flag.Companion.
     */
    companion object
}
