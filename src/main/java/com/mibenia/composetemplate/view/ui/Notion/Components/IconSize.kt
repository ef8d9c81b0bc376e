/*
 * Fixed icon sizes; each number serves as both dp and sp.
 */
package com.mibenia.composetemplate.view.ui.Notion.Components

enum class IconSize(
    val size: Int
) {
    SMALL(
        size = 24
    ),
    MEDIUM(
        size = 48
    ),
    LARGE(
       size = 72
    )
}
