package com.mibenia.composetemplate.view.ui.navigation.screens.Notifications

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.view.ui.components.Post.UI.LoadingWithImage

// Shows the loading placeholder while the current user's channel list is loading
internal val conversationsLoadingItem: @Composable (LazyItemScope.() -> Unit) = @Composable {
    // Falls back to false when there is no current user or channel list view model, so the
    // placeholder stays hidden instead of failing.
    var loading: Boolean = current(UserViewModel)?.channelListViewModel?.isLoading?.value ?: false
    LoadingWithImage(isLoading = loading)
}

internal val conversationsScreenContent: @Composable () -> Unit = @Composable {
    ConversationsScreen()
}
