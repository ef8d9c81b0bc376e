/*
 * Click handler that opens one post's detail screen by navigating on the main thread to a route
 * built from the view model's id.
 */
package com.mibenia.composetemplate.view.ui.components.Notifications

import androidx.navigation.NavController
import com.mibenia.composetemplate.model.Post.ViewModel.PostViewModel
import com.mibenia.composetemplate.view.ui.navigation.navigateOnMainThread

internal class NotificationsListPostClick(
    private val navController: NavController,
    private val vm: PostViewModel
) : () -> Unit {
    override fun invoke() {
        // Example: a vm.id of 42 gives the route PostDetailScreen/42.
        navigateOnMainThread(navController, "PostDetailScreen/${vm.id}")
    }
}
