/*
 * Renders the notifications list's loading row as a lazy-item lambda, showing a titled loading
 * indicator whose pending flag comes from the view model.
 */
package com.mibenia.composetemplate.view.ui.components.Notifications

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.mibenia.composetemplate.model.Post.ViewModel.NotificationsViewModel
import com.mibenia.composetemplate.view.ui.components.Post.UI.LoadingWithImage

internal class NotificationsListPendingLoading(
    private val viewModel: NotificationsViewModel
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(
        item: LazyItemScope
    ) {
        // The pending flag is read on each composition of this item, not captured when the class
        // is built.
        LoadingWithImage(loadingTitle = "Loading Notifications",isPending = viewModel.isLoading.value)
    }
}
