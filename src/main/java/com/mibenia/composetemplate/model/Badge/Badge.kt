/*
 * Maps the badge Parse class to typed properties, each read from and written to a same-named
 * field. The text fields copy a BadgeType and a comment's text, while comment, from and to point
 * at related objects. The empty companion receives the factory and query extensions.
 */
package com.mibenia.composetemplate.model.Badge

import com.mibenia.composetemplate.model.Comment.Comment
import com.mibenia.composetemplate.model.User.User
import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseUser

@ParseClassName("badge")
class Badge : ParseObject() {

    var name: String?
        get() = getString("name")
        set(value) {
            // As in every setter here, null is ignored, so an existing field cannot be cleared
            // this way.
            value?.let { put("name", it) }
        }

    var slug: String?
        get() = getString("slug")
        set(value) {
            value?.let { put("slug", it) }
        }

    var emoji: String?
        get() = getString("emoji")
        set(value) {
            value?.let { put("emoji", it) }
        }

    var content: String?
        get() = getString("content")
        set(value) {
            value?.let { put("content", it) }
        }

    var descriptionString: String?
        get() = getString("descriptionString")
        set(value) {
            value?.let { put("descriptionString", it) }
        }

    /**
     * The safe cast yields null rather than throwing when the stored object is missing or not a
     * Comment instance.
     */
    var comment: Comment?
        get() = getParseObject("comment") as? Comment
        set(value) {
            value?.let { put("comment", it) }
        }

    /**
     * The user is read through getParseUser and then cast to User, so a plain ParseUser gives
     * null.
     */
    var from: User?
        get() = getParseUser("from") as? User
        set(value) {
            value?.let { put("from", it) }
        }

    var to: User?
        get() = getParseUser("to") as? User
        set(value) {
            value?.let { put("to", it) }
        }

    // Companion object used as receiver for extension functions
    companion object
}
