/*
 * Draws the notification row for the post at a given index in a lazy list and makes the whole row
 * clickable to open that post. It gets a per-post view model, then passes the post and a
 * remembered click handler to NotificationCell.
 */
package com.mibenia.composetemplate.view.ui.components.Notifications

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.Post.ViewModel.rememberPostViewModel

internal class NotificationsListPostItem(
    private val items: List<Post>,
    private val navController: NavController
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        item: LazyItemScope,
        index: Int
    ) {
        val vm = items[index].rememberPostViewModel()
        NotificationCell(item = items[index],
            modifier = Modifier.clickable(
                onClick = remember(navController, vm) { NotificationsListPostClick(navController, vm) }
            )
        )
    }
}
