package com.mibenia.composetemplate.model.Post.ViewModel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.viewModelScope

import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.Services.Analytics.logEvent
import com.mibenia.composetemplate.model.Post.Post

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * We search for the PostViewModel if it exists. If it doesn't we create a new one
 */
@Composable
fun Post.rememberPostViewModel(): PostViewModel {
    val objectIdStr = objectId ?: ""
    val viewModel = remember { mutableStateOf<PostViewModel?>(null) }
    // Keyed on objectId, so the lookup reruns when the post's id changes. A null id still gives a
    // stable key.
    LaunchedEffect(objectIdStr) {
        viewModel.value = withContext(Dispatchers.IO) {
            this@rememberPostViewModel.protectedViewModel()
        }
        viewModel.value?.initializeWithAllKeysForSafeObjects()
    }
    // Until the lookup finishes, each recomposition returns a new PostViewModel built from this
    // post, which is not remembered.
    return viewModel.value ?: PostViewModel(this)
}

@Composable
fun PostViewModel.rememberCheckIfRead(): MutableState<Boolean> {
    // Starts as read, so the post shows as read until checkIfRead completes.
    val isRead = remember { mutableStateOf(true) }
    val coroutineScope = rememberCoroutineScope()
    // Runs the check again whenever lastCommentDate changes.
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

fun PostViewModel.deletePost(callback: (Exception?) -> Unit = {}) {
    viewModelScope.launch {
        data.deleteInBackground { error ->
            callback(error)
        }
    }
}

fun PostViewModel.editPost(content: String, callback: (Exception?) -> Unit = {}) {
    viewModelScope.launch {
        data.content = content
        // The edit event is logged whether the save failed or succeeded.
        data.saveInBackground { error ->
            SidekickAnalytics.shared.logEvent("Edit_Post_Content")

            // Pass the error along to the caller
            callback(error)
        }
    }
}
