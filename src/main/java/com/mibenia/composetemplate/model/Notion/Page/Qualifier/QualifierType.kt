/*
 * Lists the conditions that QualifierModel maps tags to and tests users against.
 */
package com.mibenia.composetemplate.model.Notion.Page.Qualifier

enum class QualifierType {
    State, Country, TimeSoberLessThan , TimeSoberGreatThan,
    PostCountLessThan, PostCountGreaterThan,
    CommentCountGreaterThan, Everyone
}
