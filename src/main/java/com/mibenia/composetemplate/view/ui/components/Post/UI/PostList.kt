/*
 * Renders a post feed as a lazy column, plus two helper composables. PostList drives the list from
 * its view model: it starts loading posts when it first appears, scrolls to the top when a shared
 * app-wide flag is raised and then clears that flag, and passes the index of the last visible item
 * to the model while the user scrolls. LoadingWithImage shows a spinner card that fades in and
 * out. CustomLazyColumn is a lazy column with an adjustable fling behavior.
 */
package com.mibenia.composetemplate.view.ui.components.Post.UI

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import com.mibenia.composetemplate.model.Post.ViewModel.PostListViewModel
import com.mibenia.composetemplate.viewmodel.AppViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun PostList(
    model: PostListViewModel = PostListViewModel.default,
    header: @Composable () -> Unit = {},
    controller: NavController = rememberNavController(),
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState()
) {

    val coroutineScope = rememberCoroutineScope()

    // The effect is keyed on the flag's value, so it restarts each time the flag changes. Setting
    // the flag back to false after scrolling lets the next true trigger a new scroll; the reset
    // also runs when the flag was already false.
    LaunchedEffect(AppViewModel.shared.shouldScrollToTop.value) {
        if (AppViewModel.shared.shouldScrollToTop.value) {
            state.animateScrollToItem(0)
        }
        AppViewModel.shared.shouldScrollToTop.value = false
    }


    // Keying on Unit starts loading once when PostList enters composition, not on each
    // recomposition, and the work runs on Dispatchers.Default.
    LaunchedEffect(Unit) {
        withContext(Dispatchers.Default) {
            model.loadPosts()
        }
    }


    LazyColumn(
        modifier = modifier.fillMaxSize(),
        state = state
    ) {
        item {
            header()
        }

        item {
            model.postListTop()
        }

        // Rows are keyed by objectId, so the ids must be unique within model.list, or LazyColumn
        // throws.
        items(
            items = model.list,
            key = { it.objectId },
            contentType = { null }
        ) { row ->
            model.postRow(row, controller, coroutineScope)
        }

        item {
            model.postListBottom()
        }
    }

    // Report the index of the last visible row whenever the list scrolls
    LaunchedEffect(state) {
        // snapshotFlow emits only when this index changes, and emits null when no item is visible.
        // The index counts the header and top items, so row 0 of model.list has index 2.
        snapshotFlow { state.layoutInfo.visibleItemsInfo.lastOrNull()?.index }
            .collect { lastVisibleIndex ->
                model.loadMoreIfNeeded(lastVisibleIndex, coroutineScope)
            }
    }

}


/**
 * The card is hidden by default and fades with the visible flag.
 */
@Composable
fun LoadingWithImage(
    loadingMessage: String = "Loading...",
    visible: Boolean = false
) {
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        Card(
            modifier = Modifier.padding(8.dp)
        ) {
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(16.dp)
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp)
                )

                Spacer(modifier = Modifier.width(16.dp))

                Text(text = loadingMessage)
            }
        }
    }
}


@Composable
fun CustomLazyColumn(
    modifier: Modifier = Modifier,
    flingFactor: Float = 1.0f,
    state: LazyListState,
    content: LazyListScope.() -> Unit,
) {
    // flingFactor is passed unchanged as the multiplier of CustomFlingBehavior and defaults to
    // 1.0f.
    LazyColumn(
        modifier = modifier,
        state = state,
        flingBehavior = CustomFlingBehavior(multiplier = flingFactor),
        content = content
    )
}
