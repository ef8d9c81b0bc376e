/*
 * Maps a Parse "Butterfly" row that links a sender, a receiver and a post. Both users are stored
 * as pointers and also as id strings, and getButterfliesForUser filters on either the sender
 * pointer or senderId. Setters ignore null, so a field cannot be cleared through them.
 */
package com.mibenia.composetemplate.model.Butterfly

import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.User.User
import com.parse.ParseClassName
import com.parse.ParseObject

@ParseClassName("Butterfly")
class Butterfly : ParseObject() {
    /**
     * Returns null when the stored user is not the User subclass.
     */
    var sender: User?
        get() = getParseUser("sender") as? User
        set(value) {
            if (value != null) {
                put("sender", value)
            }
        }
    var receiver: User?
        get() = getParseUser("receiver") as? User
        set(value) {
            if (value != null) {
                put("receiver", value)
            }
        }
    var post: Post?
        get() = getParseObject("post") as? Post
        set(value) {
            if (value != null) {
                put("post", value)
            }
        }
    var senderId: String?
        get() = getString("senderId")
        set(value) {
            if (value != null) {
                put("senderId", value)
            }
        }
    var receiverId: String?
        get() = getString("receiverId")
        set(value) {
            if (value != null) {
                put("receiverId", value)
            }
        }

    companion object
}
