/*
 * Wraps a Post in Compose-observable state so the UI can read its fields, copying values out of
 * the underlying `data` object into mutable state holders. The copies are taken at construction,
 * again in onObjectLoaded, and again in initializeWithAllKeysForSafeObjects, each time through
 * safePost, which only exposes the post once it is readable. Read tracking joins lastRead,
 * lastCommentDate and the current user's id in checkIfRead and setLastRead. Top-level Composable
 * helpers obtain a view model for a post and observe its read state, and extensions delete or edit
 * the post in viewModelScope.
 */
package com.mibenia.composetemplate.model.Post.ViewModel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.mibenia.composetemplate.model.Comment.ViewModel.CommentListViewModel
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.Query.CommentQueryType
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.utility.yesterday
import com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel.CommentFormViewModel
import com.mibenia.composetemplate.viewmodel.ParseObjectViewModel

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.Services.Analytics.logEvent

/**
 * Each field below starts from safePost(), so a post that is not yet readable leaves them null, or
 * 0 for the counts.
 */
class PostViewModel(
    post : Post,
    requiresFetch: Boolean = true)
    : ParseObjectViewModel<Post>(post, requiresFetch) {
    // Properties that need to be fetched
    var content by mutableStateOf(safePost()?.content)
    var notificationUsername by mutableStateOf(safePost()?.notificationUsername)
    var notificationComment by mutableStateOf(safePost()?.notificationContent)
    var notificationProfilePic by mutableStateOf(safePost()?.notificationProfilePic)
    var viewCount by mutableStateOf(safePost()?.viewCount ?: 0)
    var creator by mutableStateOf(safePost()?.creator)
    var username by mutableStateOf(safePost()?.username)
    var notify by mutableStateOf(safePost()?.notify)
    var image by mutableStateOf(safePost()?.image)
    var medium_image by mutableStateOf(safePost()?.medium_image)
    var poster by mutableStateOf(safePost()?.poster)
    var firstComment by mutableStateOf(safePost()?.firstComment)
    var channel by mutableStateOf(safePost()?.channel)
    var notifyReact by mutableStateOf(safePost()?.notifyReact)

    /**
     * Kept as explicit MutableState objects so extensions such as rememberCheckIfRead can key
     * effects on `.value`.
     */
    var commentCount : MutableState<Int> = mutableStateOf(safePost()?.commentCount ?: 0)
    var lastCommentDate : MutableState<Date?> = mutableStateOf(safePost()?.lastCommentDate)
    /**
     * Maps a user objectId to the time that user last read the post; checkIfRead looks up the
     * current user's entry.
     */
    val lastRead = MutableLiveData<Map<String, Date>?>(safePost()?.lastRead)

    /**
     * Stays at 1f unless the post supplies a ratio in the range (0, 1].
     */
    var aspectRatio : MutableState<Float> = mutableStateOf(1f)

    /**
     * Comments are queried for the same post, and the list shares this view model's `data`.
     */
    val commentsListViewModel = CommentListViewModel(CommentQueryType.CommentsForPost(post), data)
    val commentKeyboardViewModel = CommentFormViewModel(CommentFormViewModel.PostContent(post))
    var shouldScrollToKey : MutableState<String?> = mutableStateOf(null)

    init {
        // A post that is already readable is mirrored immediately rather than waiting for a load
        // callback.
        if (safePost() != null) onObjectLoaded()
    }

    // The data once its keys are available (or its id matches the current user's id), otherwise null
    private fun safePost(): Post? {
        val data: Post? = this.data
        // When both ids are null, the first test passes, so the result is the object, or null when
        // `data` is null, even without keys.
        return if (data?.objectId == User.current()?.objectId || (data != null && data.keySet().isNotEmpty())) data else null
    }

    /**
     * Each field is overwritten only when the post has a non-null value, so values that are
     * already shown are never cleared. onObjectLoaded, by contrast, assigns nulls as well.
     */
    fun initializeWithAllKeysForSafeObjects() {
        // Perform the updates on the Main thread
        viewModelScope.launch(Dispatchers.Main) {
            // Every block calls safePost() again, so a block whose check fails leaves only its own
            // field unchanged.
            run {
                val me = safePost()
                me?.content?.let { content = it }
            }
            run {
                val me = safePost()
                me?.notificationUsername?.let { notificationUsername = it }
            }
            run {
                val me = safePost()
                me?.notificationContent?.let { notificationComment = it }
            }
            run {
                val me = safePost()
                me?.notificationProfilePic?.let { notificationProfilePic = it }
            }
            run {
                val me = safePost()
                // viewCount is non-null on the post, so it is copied whenever the post is
                // readable.
                me?.let { viewCount = it.viewCount }
            }
            run {
                val me = safePost()
                me?.creator?.let { creator = it }
            }
            run {
                val me = safePost()
                me?.username?.let { username = it }
            }
            run {
                val me = safePost()
                me?.notify?.let { notify = it }
            }
            run {
                val me = safePost()
                me?.image?.let { image = it }
            }
            run {
                val me = safePost()
                me?.medium_image?.let { medium_image = it }
            }
            run {
                val me = safePost()
                me?.poster?.let { poster = it }
            }
            run {
                val me = safePost()
                me?.firstComment?.let { firstComment = it }
            }
            run {
                val me = safePost()
                me?.channel?.let { channel = it }
            }
            run {
                val me = safePost()
                me?.notifyReact?.let { notifyReact = it }
            }
            run {
                val me = safePost()
                // The count only grows: with state 5, a post value of 3 is ignored, while a post
                // value of 7 sets it to 7.
                if (me?.commentCount != null)
                    if ((safePost()?.commentCount ?: 0) > commentCount.value)
                        commentCount.value = safePost()?.commentCount ?: 0
            }
            run {
                val me = safePost()
                // A missing date counts as 0 ms, so a null post date never replaces a stored one,
                // but any post date replaces a null state.
                if ((me?.lastCommentDate?.time ?: 0L) > (lastCommentDate.value?.time ?: 0L))
                    lastCommentDate.value = safePost()?.lastCommentDate
            }
            run {
                val me = safePost()
                me?.lastRead?.let { lastRead.value = it }
            }
            run {
                val me = safePost()
                me?.aspectRatio?.let {
                    // For example, 0.75 is accepted and 1.5 or 0 is ignored, leaving the previous
                    // ratio.
                    if (it > 0 && it <= 1) aspectRatio.value = it.toFloat()
                }
            }
        }
    }
    /**
     * Unlike initializeWithAllKeysForSafeObjects, this assigns every field straight from `data`,
     * including nulls, and may lower commentCount.
     */
    override fun onObjectLoaded() {
        super.onObjectLoaded()
        // Perform the updates on the Main thread
        viewModelScope.launch(Dispatchers.Main) {
            content = safePost()?.content
            notificationUsername = data.notificationUsername
            notificationComment = data.notificationContent
            notificationProfilePic = data.notificationProfilePic
            viewCount = data.viewCount
            creator = data.creator
            username = data.username
            notify = data.notify
            image = data.image
            medium_image = data.medium_image
            poster = data.poster
            firstComment = data.firstComment
            channel = data.channel
            notifyReact = data.notifyReact

            commentCount.value = data.commentCount ?: 0
            lastCommentDate.value = data.lastCommentDate

            // lastRead is the only field here still gated by safePost(), and a null map never
            // clears it.
            safePost()?.lastRead?.also { lastRead.value = it }

            data.aspectRatio?.let {
                if (it > 0 && it <= 1) aspectRatio.value = it.toFloat()
            }
        }
    }

    // Check if the post has been read by the current user
    suspend fun checkIfRead() : Boolean {

        // read time for current user
        var readTime : Date

        // compare with value on post
        return withContext(Dispatchers.Default) {
            // without a current user the post counts as read
            val me = User.current() ?: return@withContext true

            // make sure that a readTime value exists
            val readTimeSafe = lastRead.value ?: return@withContext true

            // get the read time for the user
            readTime = readTimeSafe[me.objectId] ?: Date().yesterday()

            // get the last comment time
            val lastReadTimeSafe = lastCommentDate.value ?: return@withContext true

            // check if current read time is after most recent comment time
            readTime > lastReadTimeSafe
        }
    }

    /**
     * Marks the post read on `data`, then updates the local lastRead copy so checkIfRead reflects
     * it without a refetch.
     */
    fun setLastRead() {
        // Make sure that user is not nil
        val me = User.current() ?: return

        // mark post as read
        data.setRead()

        // get last read value
        val readTimeMap = safePost()?.lastRead?.toMutableMap()

        // add current time to read map
        viewModelScope.launch(Dispatchers.Main) {
            // If the post had no lastRead map, readTimeMap is null, the put does nothing, and
            // lastRead becomes null.
            readTimeMap?.put(me.objectId, Date())
            lastRead.value = readTimeMap
        }
    }

    fun onPostCellAppear() { onAppear() }
    /**
     * The detail screen also starts the comment list. Leaving the detail screen stops only that
     * list.
     */
    fun onPostDetailAppear() {
        onAppear()
        commentsListViewModel.onAppear()
    }
    fun onPostDetailDisappear() {
        commentsListViewModel.onDisappear()
    }
}

/**
 * We search for the PostViewModel if it exists. If it doesn't we create a new one
 */
@Composable
fun Post.rememberPostViewModel(): PostViewModel {
    // A post without an objectId uses "" as the effect key.
    val objectIdStr = objectId ?: ""
    val viewModel = remember { mutableStateOf<PostViewModel?>(null) }
    // Runs again only when the objectId changes. The lookup runs on IO, then keyed fields are
    // refreshed on Main.
    LaunchedEffect(objectIdStr) {
        viewModel.value = withContext(Dispatchers.IO) {
            this@rememberPostViewModel.protectedViewModel()
        }
        viewModel.value?.initializeWithAllKeysForSafeObjects()
    }
    // Until the effect fills the holder, every recomposition builds a new PostViewModel for this
    // post.
    return viewModel.value ?: PostViewModel(this)
}

@Composable
fun PostViewModel.rememberCheckIfRead(): MutableState<Boolean> {
    // Starts as true, so the post reports read until the first check finishes.
    val isRead = remember { mutableStateOf(true) }
    val coroutineScope = rememberCoroutineScope()
    // Re-checks whenever lastCommentDate changes. checkIfRead returns true when there is no user,
    // no lastRead map or no lastCommentDate. A user without an entry is treated as having read it
    // a day ago, so a comment made an hour ago yields false.
    LaunchedEffect(lastCommentDate.value) {
        coroutineScope.launch(Dispatchers.Default) {
            val checkDate = checkIfRead()
            withContext(Dispatchers.Main) {
                isRead.value = checkDate
            }
        }
    }
    return isRead
}

/**
 * The callback receives the error, or null, reported by deleteInBackground.
 */
fun PostViewModel.deletePost(callback: (Exception?) -> Unit = {}) {
    viewModelScope.launch {
        data.deleteInBackground { error ->
            callback(error)
        }
    }
}

fun PostViewModel.editPost(content: String, callback: (Exception?) -> Unit = {}) {
    viewModelScope.launch {
        // The new content is set on `data` before saving, so it remains there even if the save
        // fails. The analytics event is logged on every completion, successful or not.
        data.content = content
        data.saveInBackground { error ->
            SidekickAnalytics.shared.logEvent("Edit_Post_Content")

            // Pass the error along to the caller
            callback(error)
        }
    }
}
