/*
 * Lists the orderings that a journey's OrderBy select can name.
 */
package com.mibenia.composetemplate.model.Notion.Page.Journey

enum class OrderBy {
    Churn,
    Priority,
    Order
}
