@file:JvmName("ButterflyKt")

package com.mibenia.composetemplate.model.Butterfly

import com.mibenia.composetemplate.model.User.User
import com.parse.ParseQuery
import java.util.Calendar

fun Butterfly.Companion.getButterfliesForUser(
    user: User,
    secondGen: List<User>? = null
): ParseQuery<Butterfly> {
    val query: ParseQuery<Butterfly> = ParseQuery.getQuery(Butterfly::class.java)
    // With secondGen, this matches butterflies sent by any of those users instead of by user.
    if (secondGen != null) {
        query.whereContainedIn("senderId", secondGen.map { it.objectId ?: "" })
            ?: query.whereEqualTo("sender", user)
    } else {
        query.whereEqualTo("sender", user)
    }
    // Loads the receiver with each result so the receiver getter has its fields.
    query.include("receiver")
    query.whereNotEqualTo("receiver", user)  // Exclude the user as recipient

    // Fetch up to 1000 butterflies
    query.limit = 1000

    // Filter results by date: Only include butterflies from the last 7 days
    val calendar = Calendar.getInstance()
    calendar.add(Calendar.DATE, -7)  // Subtract 7 days from current date

    // The window uses the device clock at build time. For example, a query built at noon covers
    // from noon seven days earlier.
    query.whereGreaterThanOrEqualTo("createdAt", calendar.time)

    return query
}
