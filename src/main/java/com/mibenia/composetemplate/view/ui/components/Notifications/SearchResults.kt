/*
 * Adds a right-aligned Show More link under the search results in a lazy list item. Tapping it
 * calls showMore on the search view model. The link appears and disappears with an animation as
 * the view model's state changes.
 */
package com.mibenia.composetemplate.view.ui.components.Notifications

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.mibenia.composetemplate.view.ui.components.ClickableText
import com.mibenia.composetemplate.view.ui.components.User.Search.SearchUsersViewModel

/**
 * The link needs list.size to be strictly greater than prefix.value: 12 entries with a prefix of
 * 10 show it, and 10 entries with a prefix of 10 hide it.
 */
@Composable
fun LazyItemScope.SearchResults(searchViewModel : SearchUsersViewModel, columnScope : ColumnScope) {
    // Offer more results only while there are hidden entries for a non-empty query
    AnimatedVisibility(
        visible = searchViewModel.listIsVisible.value
                && searchViewModel.list.isNotEmpty()
                && searchViewModel.list.size > searchViewModel.prefix.value
                && searchViewModel.searchString.value.isNotEmpty(),
    ) {
        ClickableText(
            text = "Show More",
            modifier = with(columnScope) {
                // align exists only in ColumnScope, so the with block is needed to place the link
                // at the end of the caller's column.
                Modifier.padding(8.dp).align(Alignment.End)
            },
            onClick = {
                searchViewModel.showMore()
            }
        )
    }
}
