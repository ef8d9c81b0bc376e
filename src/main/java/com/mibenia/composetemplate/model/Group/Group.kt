/*
 * Maps a Parse "Group" object onto typed Kotlin properties, each reading and writing one stored
 * key of the underlying ParseObject. Every setter ignores null, so these properties can set a
 * field but never clear it. The companion holds two process-wide group references, and
 * getDefaultGroup fills localDefaultGroup as a cache.
 */
package com.mibenia.composetemplate.model.Group

import com.mibenia.composetemplate.model.Comment.Comment
import com.mibenia.composetemplate.model.User.User
import com.parse.ParseClassName
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseRole
import com.parse.ParseUser

@ParseClassName("Group")
class Group : ParseObject() {

    var name: String?
        get() = getString("name")
        set(value) {
            // The elvis return skips the put when value is null and leaves the previous stored
            // value in place; every setter below uses the same pattern.
            put("name", value ?: return)
        }
    var ownerName: String?
        get() = getString("ownerName")
        set(value) {
            put("ownerName", value ?: return)
        }

    var ownerProPicUrl: String?
        get() = getString("ownerProPicUrl")
        set(value) {
            put("ownerProPicUrl", value ?: return)
        }

    var intercomAppId: String?
        get() = getString("IntercomAppId")
        set(value) {
            put("IntercomAppId", value ?: return)
        }

    var intercomApiKey: String?
        get() = getString("IntercomApiKey")
        set(value) {
            put("IntercomApiKey", value ?: return)
        }

    var imageUrl: String?
        get() = getString("imageUrl")
        set(value) {
            put("imageUrl", value ?: return)
        }

    var role: ParseRole?
        get() = get("role") as? ParseRole
        set(value) {
            put("role", value ?: return)
        }

    var welcomeText: String?
        get() = getString("welcomeText")
        set(value) {
            put("welcomeText", value ?: return)
        }

    var creator: User?
        get() = getParseUser("creator") as User?
        set(value) {
            put("creator", value ?: return)
        }

    var members: MutableList<User>?
        get() = getList("members")
        set(value) {
            put("members", value ?: return)
        }

    var fullComment: MutableList<Comment>?
        get() = get("fullComment") as MutableList<Comment>?
        set(value) {
            put("fullComment", value ?: return)
        }

    var image: ParseFile?
        get() = getParseFile("image")
        set(value) {
            put("image", value ?: return)
        }

    var creatorID: String?
        get() = getString("creatorID")
        set(value) {
            put("creatorID", value ?: return)
        }

    var isPrivate: Boolean?
        get() = getBoolean("isPrivate")
        set(value) {
            put("isPrivate", value ?: return)
        }

    var username: String?
        get() = getString("username")
        set(value) {
            put("username", value ?: return)
        }

    var notifyIDs: List<String>?
        get() = getList("notifyIDs")
        set(value) {
            put("notifyIDs", value ?: return)
        }

    var notify: MutableList<ParseUser>?
        get() = get("notifyReact") as MutableList<ParseUser>?
        set(value) {
            put("notifyReact", value ?: return)
        }

    var views: MutableList<String>?
        get() = getList("views")
        set(value) {
            put("views", value ?: return)
        }

    companion object {
        /**
         * Once getDefaultGroup sets this, it is returned for the rest of the process without any
         * further query.
         */
        var localDefaultGroup: Group? = null
        var currentGroup: Group? = null
    }
}
