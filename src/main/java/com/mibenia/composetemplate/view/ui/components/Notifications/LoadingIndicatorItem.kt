/*
 * Shows the shared loading indicator inside a lazy list item while the search view model reports
 * that it is loading, and hides it otherwise.
 */
package com.mibenia.composetemplate.view.ui.components.Notifications

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.mibenia.composetemplate.view.ui.components.LoadingIndicator
import com.mibenia.composetemplate.view.ui.components.User.Search.SearchUsersViewModel

@Composable
fun LazyItemScope.LoadingIndicatorItem(columnScope: ColumnScope, searchViewModel: SearchUsersViewModel) {
    // This calls AnimatedVisibility on the passed ColumnScope, so the column overload's default
    // vertical expand and shrink transitions apply.
    columnScope.AnimatedVisibility(
        visible = searchViewModel.isLoading.value,
    ) {
        LoadingIndicator()
    }
}
