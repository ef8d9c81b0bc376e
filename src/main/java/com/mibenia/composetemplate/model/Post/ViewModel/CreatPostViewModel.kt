/*
 * Turns a post into a public preview model, returning null when the post has no poster.
 */
package com.mibenia.composetemplate.model.Post.ViewModel

import com.mibenia.composetemplate.model.Post.Post

fun Post.previewViewModel(): PostPreviewViewModel? {
    return PostPreviewViewModel.Public(
        user = poster ?: return null,
        content = content,
        url = image?.url,
        post = this
    )
}
