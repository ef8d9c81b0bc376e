/*
 * Builds an unexecuted Parse query for Feeling rows whose user field equals the given user.
 */
@file:JvmName("QueryKt")

package com.mibenia.composetemplate.model.Feeling

import com.mibenia.composetemplate.model.User.User
import com.parse.ParseQuery

fun Feeling.Companion.feelingsForUser(user: User): ParseQuery<Feeling> {
    return ParseQuery.getQuery(Feeling::class.java).also {
        it.whereEqualTo("user", user)
    }
}
