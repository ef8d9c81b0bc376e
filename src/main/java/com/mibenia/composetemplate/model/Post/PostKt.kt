package com.mibenia.composetemplate.model.Post

import com.parse.ParseQuery

/**
 * Fetches a post by objectId in the background. The callback receives only the post, and is not
 * called when none is found.
 */
fun Post.Companion.getPostWithId(id: String, callback: (post: Post) -> Unit) {
    ParseQuery.getQuery(Post::class.java).getInBackground(id) { post: Post?, e ->
        if (e == null && post != null) callback(post)
    }
}
