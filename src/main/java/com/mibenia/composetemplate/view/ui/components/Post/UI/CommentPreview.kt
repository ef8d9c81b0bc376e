/*
 * Declares a composable that takes a post view model and emits no UI.
 */
package com.mibenia.composetemplate.view.ui.components.Post.UI

import androidx.compose.runtime.Composable
import com.mibenia.composetemplate.model.Post.ViewModel.PostViewModel

@Composable
fun CommentPreview(viewmodel: PostViewModel){

}
