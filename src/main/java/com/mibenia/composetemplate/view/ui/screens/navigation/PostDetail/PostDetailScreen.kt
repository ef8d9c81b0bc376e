/*
 * Shows one post with its image, creator, text and comments, above a pinned comment form, and
 * scrolls to a comment after it is sent. The screen installs the comment keyboard view model's
 * onCommentSent handler. That handler adds the returned comment to the comments list and stores
 * its objectId in shouldScrollToKey. A later effect watches that key and the sorted comment count,
 * finds the comment, animates the list to it and clears the key. On entry the screen notifies the
 * view model, bumps the current user's view count, marks the post read and logs an analytics
 * event; on disposal it notifies the view model again.
 */
package com.mibenia.composetemplate.view.ui.screens.navigation.PostDetail

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.inputmethod.InputMethodManager
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Size
import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.Services.Analytics.logEvent
import com.mibenia.composetemplate.model.Comment.ViewModel.sortedList
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.Post.ViewModel.PostViewModel
import com.mibenia.composetemplate.model.Post.metaForPost
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.model.User.incrementPostViewCount
import com.mibenia.composetemplate.utility.SafePrint
import com.mibenia.composetemplate.view.ui.addUnique
import com.mibenia.composetemplate.view.ui.components.Comment.CommentCellItem
import com.mibenia.composetemplate.view.ui.components.Forms.CommentForm
import com.mibenia.composetemplate.view.ui.components.User.UserCell.CustomDivider
import com.mibenia.composetemplate.view.ui.components.VerticalSpacer
import com.mibenia.composetemplate.view.ui.components.keyboards.KeyboardContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import unnamed.CreatorView
import unnamed.rememberUserViewModel

/**
 * onHidden is called even when the input method was not accepting text and nothing was hidden.
 */
fun hideKeyboard(context: Context, onHidden: () -> Unit) {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    var ctx = context
    // UI code can receive a wrapper around the Activity, so the loop unwraps through baseContext
    // until it reaches the Activity that owns the window token; if the chain ends at a context
    // that is not an Activity, the token stays null.
    while (ctx is ContextWrapper && ctx !is Activity) ctx = ctx.baseContext
    val token = (ctx as? Activity)?.window?.decorView?.windowToken
    // Hiding is skipped when no window token was found or the input method is not accepting text.
    if (imm.isAcceptingText && token != null) {
        imm.hideSoftInputFromWindow(token, 0)
    }
    onHidden()
}

/**
 * Renders the post held by viewModel; onCommentSent, when given, runs after each send callback has
 * cleared loading, updated the list and set the scroll key.
 */
@Composable
fun PostDetailScreen(navController: NavController, dismissButton: String?, viewModel: PostViewModel, onCommentSent: (() -> Unit)? = null) {

    // Shared by the LazyColumn and the scroll-to-comment effect below.
    val scrollState = rememberLazyListState()

    val coroutineScope = rememberCoroutineScope()

    val context = LocalContext.current

    // Keyed on onCommentSent so the handler is reinstalled when the caller passes a different
    // callback; the work it launches belongs to this screen's composition scope.
    LaunchedEffect(onCommentSent) {
        viewModel.commentKeyboardViewModel.onCommentSent = { comment ->
            coroutineScope.launch(Dispatchers.Main) {

                withContext(Dispatchers.Main) {
                    // Loading is cleared first, even when the send returned no comment.
                    viewModel.commentKeyboardViewModel.isLoading().value = false

                    comment?.let {
                        // Adding a comment changes the list size, which is the only thing that
                        // makes sortedComments recompute.
                        viewModel.commentsListViewModel.list.addUnique(listOf(it), viewModel = viewModel)
                    }

                    // A null comment sets the key to null, so the scroll effect returns early.
                    viewModel.shouldScrollToKey.value = comment?.objectId
                    onCommentSent?.invoke()
                }
            }
        }
    }
    // With no poster there is no creator view model, and the creator row is not drawn.
    val posterViewModel = viewModel.poster?.rememberUserViewModel()

    // Re-sorts only when the comment count changes; an edit that keeps the count the same keeps
    // the old order.
    val sortedComments = remember(viewModel.commentsListViewModel.list.size) {
        viewModel.commentsListViewModel.sortedList()
    }

    // Placing the form in bottomBar keeps it pinned, and innerPadding stops the list from
    // scrolling under it.
    Scaffold(
                bottomBar = {

                    CommentForm(viewModel = viewModel.commentKeyboardViewModel)

                },
        content = { innerPadding ->
            KeyboardContainer {

                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding)
                        .animateContentSize(),
                    state = scrollState,
                )
                {

                    // The header is list index 0, which is why the scroll effect adds one to a
                    // comment's sorted position.
                    item {

                        Column {

                            // The request caps decoding at 1500 by 1500 pixels, and the minimum
                            // height reserves space before the image loads.
                            AsyncImage(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .defaultMinSize(minHeight = 400.dp),
                                model = ImageRequest.Builder(LocalContext.current).data(viewModel.image?.url)
                                    .size(Size(1500, 1500)).build(),
                                contentDescription = "post image"
                            )

                            Column {
                                posterViewModel?.let {
                                    // When the poster is someone other than the current user,
                                    // including when no user is signed in, o is the poster's view
                                    // model; on the user's own post it is the post's view model.
                                    CreatorView<Any>(
                                        vm = it,
                                        navController = navController,
                                        date = viewModel.data.createdAt,
                                        o = if (posterViewModel.data.objectId != UserViewModel.current()?.data?.objectId) posterViewModel else viewModel
                                    )
                                }
                                // toString renders a null content as the text "null".
                                Text(text = viewModel.content.toString(), modifier = Modifier.padding(8.dp))

                            }
                            CustomDivider()
                            VerticalSpacer(height = 8)
                        }
                    }

                    // Keys must be unique within a LazyColumn, so two comments with the same
                    // objectId would fail here.
                    items(sortedComments, key = { it.objectId }) { comment ->

                        val commentViewModel = comment.rememberCommentViewModel()

                        CommentCellItem(
                            viewModel = commentViewModel,
                            navController = navController,
                            replyDepth = comment.replyDepth ?: 0,
                            onClick = remember(comment) {
                                {
                                    SafePrint("clicked on comment: ${comment.content}")
                                }

                            }
                        )
                    }
                    // Leaves 64 dp of empty space below the last comment.
                    item {
                        Spacer(Modifier.height(64.dp))
                    }
                }
            }
        }
    )

    val scrollLock = Mutex()

    // Restarts when either the key or the comment count changes, so a key set before the new
    // comment reaches sortedComments is retried once the count grows.
    LaunchedEffect(viewModel.shouldScrollToKey.value, sortedComments.size) {

        if (viewModel.shouldScrollToKey.value == null) {
            return@LaunchedEffect
        }


        println("last key is not null, attempting to scroll")


        coroutineScope.launch(Dispatchers.Default) {

            // The lookup runs on Dispatchers.Default, off the main thread.
            val lastItem = sortedComments.find { it.objectId == viewModel.shouldScrollToKey.value }

            if (lastItem != null) {

                // offset by one for the header item
                val scrollIndex = sortedComments.indexOf(lastItem) + 1
                // With five comments, the last one (sorted position 4) becomes list item 5, which
                // passes because 5 is at most 5.
                if (scrollIndex <= sortedComments.size) {

                    // switch back to the main thread to animate the scroll
                    coroutineScope.launch(Dispatchers.Main) {

                        withContext(Dispatchers.Main) {

                            // Waits 100 ms before the animated scroll and another 100 ms before
                            // clearing the key.
                            delay(100)

                            scrollState.animateScrollToItem(scrollIndex)

                            delay(100)

                            // Clearing the key restarts this effect, which then stops at the null
                            // check.
                            viewModel.shouldScrollToKey.value = null
                        }
                    }
                }
            }
        }
    }


    // Keyed on Unit, so this runs once each time the screen enters composition.
    LaunchedEffect(Unit) {

        coroutineScope.launch(Dispatchers.Default) {

            // The appear call is launched, not awaited, so the steps below do not wait for it.
            viewModel.onPostDetailAppear()
        }

        // increment the number of times the current user has viewed a post.

        val currentUser = User.current()

        // With no signed-in user the view count is not incremented.
        if (currentUser != null) {

            currentUser.incrementPostViewCount()
        }

        viewModel.setLastRead()


        val currentUserId = User.current()?.objectId
        val safeData = viewModel.data

        // Data with no keys is dropped unless its objectId equals the current user's id; when data
        // is null, selectedPost ends up null in every branch.
        val selectedPost = if (safeData?.objectId == currentUserId) {
            safeData
        } else if(safeData != null && !safeData.keySet().isEmpty()) {
            safeData
        }
        else {
            null
        }

        // The cast requires data to be a Post or null; any other type throws here.
        val post = selectedPost as Post?


        val metaDict: MutableMap<String, Any> = post?.metaForPost() ?: mutableMapOf<String, Any>()


        // When there is no post, the event is logged with an empty map.
        SidekickAnalytics.shared.logEvent("Viewed_Post", metaDict)

    }

    // disposable effect is triggered whenever a composable is removed from the tree.
    DisposableEffect(Unit) {

        onDispose {
            // A new scope is used because the composition scope is cancelled when the screen
            // leaves, and the disappear call must still run after that.
            CoroutineScope(Dispatchers.Default).launch {

                viewModel.onPostDetailDisappear()
            }
        }
    }
}
