/*
 * Comment list view model with live queries enabled; after each count change it hands the list
 * size to the given post's view model as its comment count, through safeGetViewModel.
 */
package com.mibenia.composetemplate.model.Comment.ViewModel

import com.mibenia.composetemplate.model.Comment.Comment
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.Query.CommentQueryType
import com.mibenia.composetemplate.viewmodel.ListViewModel
import kotlinx.coroutines.sync.Mutex

class CommentListViewModel(query: CommentQueryType, val post: Post? = null) : ListViewModel<Comment>(query) {
    companion object {}

    override var enableLiveQuery: Boolean = true

    /**
     * Locked by sortedList while it groups and flattens list.
     */
    internal val mutex = Mutex()

    override fun onChangeOfCount() {
        super.onChangeOfCount()

        post?.safeGetViewModel { model ->
            model.commentCount.value = list.size
        }
    }
}
