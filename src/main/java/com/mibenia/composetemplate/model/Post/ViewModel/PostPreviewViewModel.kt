/*
 * Holds post preview state as a sealed ViewModel whose subclasses cover every case: Public wraps a
 * Post with an optional URL, and Draft carries an in-memory image bitmap.
 */
package com.mibenia.composetemplate.model.Post.ViewModel

import androidx.compose.ui.graphics.ImageBitmap
import androidx.lifecycle.ViewModel
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.User.User

sealed class PostPreviewViewModel(
    val user: User?,
    val content: String?
) : ViewModel() {

    class Public(user: User?, content: String?, val url: String?, val post: Post) :
        PostPreviewViewModel(user, content)


    /**
     * Draft takes non-null user and content, but they are still read through the base class's
     * nullable properties.
     */
    class Draft(user: User, content: String, val imageBitmap: ImageBitmap) :
        PostPreviewViewModel(user, content)
}
