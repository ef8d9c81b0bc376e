/*
 * Draws the post at the given index as a journey-completion post and hands it the NavController.
 * Every row built from one instance shares that controller and list, and an index outside items
 * throws.
 */
package com.mibenia.composetemplate.view.ui.Notion.Journey

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.mibenia.composetemplate.model.Post.Post

class SubJourneyPostExamplesItem(
    private val items: List<Post>,
    private val navController: NavController,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        item.JourneyCompletionPost(navController = navController)
    }
}
