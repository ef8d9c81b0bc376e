/*
 * Lazy-list item that shows the unread banner only when the current user has a conversation. It
 * passes the navigation controller and the shared unread count through to the banner content.
 */
package com.mibenia.composetemplate.view.ui.components.Notifications

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current

internal class NotificationsListUnreadBanner(
    private val navController: NavController,
    private val unreadCountState: MutableState<Int>
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(
        item: LazyItemScope
    ) {
        val userViewModel = UserViewModel.current()
        // A missing view model, channel list or list each count as no conversations, because the
        // chain yields null and null == true is false.
        val hasConversations = userViewModel?.channelListViewModel?.list?.isNotEmpty() == true

        AnimatedVisibility(visible = hasConversations) {
            NotificationsListUnreadBannerContent(navController, unreadCountState)
        }
    }
}
