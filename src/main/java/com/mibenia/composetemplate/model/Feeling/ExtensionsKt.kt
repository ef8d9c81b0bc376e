/*
 * Builds an unsaved Feeling of the given type for the user from User.current(), or returns null
 * when that gives null.
 */
@file:JvmName("ExtensionsKt")

package com.mibenia.composetemplate.model.Feeling

import com.mibenia.composetemplate.model.User.User

fun User.Companion.feelingForType(type: Feeling.FeelingType): Feeling? {
    return User.Companion.current().let {
        if (it == null) {
            return@let null
        } else {
            Feeling.Companion.CreateFeelingForType(type, it)
        }
    }
}
