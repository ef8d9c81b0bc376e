/*
 * Builds the Parse query for badges a sender gave on one comment with one badge type, and passes
 * it to QueryType under the name "BadgeSender".
 */
package com.mibenia.composetemplate.model.Query

import com.mibenia.composetemplate.model.Badge.Badge
import com.mibenia.composetemplate.model.Badge.BadgeType
import com.mibenia.composetemplate.model.Badge.badgeSenderQuery
import com.mibenia.composetemplate.model.Comment.Comment
import com.parse.ParseQuery

sealed class BadgeQueryType(query: ParseQuery<Badge>, name: String) : QueryType<Badge>(query, name) {
    /**
     * The query is built once, when the object is created. Data class equality compares only
     * comment and badgeType.
     */
    data class BadgeSender(val comment: Comment, val badgeType: BadgeType) :
        BadgeQueryType(Badge.badgeSenderQuery(comment, badgeType), name = "BadgeSender")
}
