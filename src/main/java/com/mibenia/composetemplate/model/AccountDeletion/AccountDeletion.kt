/*
 * Maps the account-deletion Parse class to typed properties, each backed by the same-named field;
 * the empty companion receives the factory extension.
 */
package com.mibenia.composetemplate.model.AccountDeletion

import com.parse.ParseClassName
import com.parse.ParseObject

@ParseClassName("AccountDeletion")
class AccountDeletion : ParseObject() {
    var reason: String?
        get() = getString("reason")
        set(value) {
            // A null assignment is skipped, so these setters can never clear a stored value.
            value?.let { put("reason", it) }
        }

    var username: String?
        get() = getString("username")
        set(value) {
            value?.let { put("username", it) }
        }

    var userId: String?
        get() = getString("userId")
        set(value) {
            value?.let { put("userId", it) }
        }

    // Companion object used as receiver for extension functions
    companion object
}
