package com.mibenia.composetemplate.model.Post.ViewModel

import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.Query.PostQueryType
import com.mibenia.composetemplate.view.ui.components.Post.UI.LoadingWithImage
import com.mibenia.composetemplate.view.ui.components.Post.UI.PostCellItem
import com.mibenia.composetemplate.view.ui.components.Post.UI.PostListLoadMoreCollector
import com.mibenia.composetemplate.view.ui.navigation.NavigateToPostDetail
import com.mibenia.composetemplate.view.ui.navigation.NavigationActions
import com.mibenia.composetemplate.viewmodel.ListViewModel
import kotlinx.coroutines.CoroutineScope

/** A list of posts for one query; [default] is the main feed. */
open class PostListViewModel(queryType: PostQueryType) : ListViewModel<Post>(queryType) {

    companion object {
        val default = PostListViewModel(PostQueryType.MainFeed)
    }

    /** Loads the first page once. */
    fun loadPosts() = safeInitializeQuery()

    suspend fun loadMore(skip: Int) = loadList(skip)

    /** [index] is the LazyColumn index of the last visible item: the header and top items come before the rows. */
    suspend fun loadMoreIfNeeded(index: Int?, scope: CoroutineScope) =
        PostListLoadMoreCollector(this, scope).emit(index?.minus(2))

    @Composable
    fun postListTop() = LoadingWithImage(visible = isLoading.value && list.isEmpty())

    @Composable
    fun postRow(post: Post, navController: NavController, scope: CoroutineScope) =
        PostCellItem(postObject = post, navController = navController) {
            NavigationActions.NavigateToPostDetail(post, navController)
        }

    @Composable
    fun postListBottom() = LoadingWithImage(loadingMessage = "Loading more...", visible = isLoading.value && list.isNotEmpty())
}
