/*
 * Builds Parse queries over users and their comments without running them. Companion extensions
 * search the User class; instance extensions match Comment rows by the receiver's objectId.
 */
package com.mibenia.composetemplate.model.User

import com.mibenia.composetemplate.model.Comment.Comment
import com.mibenia.composetemplate.utility.yesterday
import com.parse.ParseQuery
import java.util.Calendar
import java.util.Date

fun User.Companion.topUserQuery(): ParseQuery<User> {
    return ParseQuery.getQuery(User::class.java).apply {
        addDescendingOrder("TodaysComments")
        // Both filters apply together: TodaysComments must be above zero and lastCommentDate must
        // fall after the Date().yesterday() cutoff.
        whereGreaterThan("TodaysComments", 0)
        whereGreaterThan("lastCommentDate", Date().yesterday())
    }
}

fun User.todaysCommentsQuery(): ParseQuery<Comment> = ParseQuery.getQuery(Comment::class.java).apply {
    // This is a rolling 24-hour window, not midnight: called at 10:00, it keeps comments created
    // after 10:00 the previous day.
    val dateFrom: Calendar = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, -1) // substract 1 day from current date
    }
    whereGreaterThan("createdAt", dateFrom.time)
    // Inside apply, this is the query, so the labelled receiver is required; a null objectId is
    // compared as "NA".
    whereEqualTo("creator", this@todaysCommentsQuery.objectId ?: "NA")
}

fun User.Companion.searchUserQuery(searchString: String): ParseQuery<User> = ParseQuery.getQuery(User::class.java).apply {
    // The "i" option makes the regular-expression match case-insensitive.
    whereMatches("username", searchString, "i")
    whereNotEqualTo("objectId", User.current()?.objectId)
    addDescendingOrder("TotalComments")
    limit = 10 // get only 10 result at a time
}

fun User.totalCommentQuery(): ParseQuery<Comment> = ParseQuery.getQuery(Comment::class.java).apply {
    whereEqualTo("creator", this@totalCommentQuery.objectId ?: "NA")
}

fun User.Companion.testUserQuery(): ParseQuery<User> = ParseQuery.getQuery(User::class.java).apply {
    whereEqualTo("objectId","nC9P3YiPs5")
}

fun User.Companion.aUserQuery(id: String): ParseQuery<User> = ParseQuery.getQuery(User::class.java).apply {
    whereEqualTo("objectId",id)
}
