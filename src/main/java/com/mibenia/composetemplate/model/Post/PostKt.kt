package com.mibenia.composetemplate.model.Post

import com.parse.ParseQuery

/**
 * Fetches a post by objectId in the background. The callback receives only the post.
 */
fun Post.Companion.getPostWithId(id: String, callback: (post: Post) -> Unit) {
    ParseQuery.getQuery(Post::class.java).getInBackground(id) { post: Post, e ->
        callback(post)
    }
}
