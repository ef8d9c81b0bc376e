/*
 * Draws one post row of a lazy list, invoked with an item index, and builds its action once per
 * scope, item and navController.
 */
package com.mibenia.composetemplate.view.ui.components.Post.UI

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.mibenia.composetemplate.model.Post.Post
import kotlinx.coroutines.CoroutineScope

class PostListItemContent(private val items:List<Any>, private val navController: NavController, private val scope: CoroutineScope) : @Composable LazyItemScope.(index: Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // Every entry must be a Post, or this cast throws.
        val item = items[index] as Post
        // The remembered action is rebuilt only when one of these three keys changes.
        val action = remember(scope, item, navController) { item.postCellAction(scope, item, navController) }
        PostCellItem(post = item, navController = navController, action = action)
    }
}
