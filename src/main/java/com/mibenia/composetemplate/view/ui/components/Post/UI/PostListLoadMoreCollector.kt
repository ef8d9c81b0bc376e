/*
 * The load is launched in the passed scope, so emit returns without waiting for it.
 */
package com.mibenia.composetemplate.view.ui.components.Post.UI

import com.mibenia.composetemplate.model.Post.ViewModel.PostListViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

// Requests more posts once the collected index reaches the last item and nothing is loading.
class PostListLoadMoreCollector(private val viewModel: PostListViewModel, val scope: CoroutineScope) :
    FlowCollector<Int?> {

    override suspend fun emit(value: Int?) {
        val lastIndex = viewModel.list.size - 1
        // A null or earlier index, or a loading flag that is not false, skips the request.
        if (value != null && value == lastIndex && viewModel.isLoading.value == false) {
            val list = viewModel.list.map { it.objectId }.toSet()
            scope.launch(Dispatchers.Default) {
                // The offset is the count of distinct objectIds, so 20 posts where two share an id
                // pass 19.
                viewModel.loadMore(list.size)
            }
        }
    }
}
