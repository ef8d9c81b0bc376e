/*
 * Holds a following flag as Compose state in a single shared instance exposed through the
 * companion object.
 */
package com.mibenia.composetemplate.view.ui.components.Post.UI

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

class PostListControllerViewModel : ViewModel() {
    val isFollowing = mutableStateOf(false)
    companion object {
        val shared = PostListControllerViewModel()
    }
}
