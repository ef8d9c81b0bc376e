/*
 * Offers two ways to fetch comments, by post or by unlock model. Each case builds its ParseQuery
 * once and gives it to QueryType with its own name.
 */
package com.mibenia.composetemplate.model.Query

import com.mibenia.composetemplate.model.Comment.Comment
import com.mibenia.composetemplate.model.Notion.Page.Unlocks.UnlockModel
import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.Post.commentsForPost
import com.parse.ParseQuery

sealed class CommentQueryType(query: ParseQuery<Comment>, name: String) : QueryType<Comment>(query, name) {
    /**
     * The query comes from the post's commentsForPost extension, called once when the object is
     * created.
     */
    data class CommentsForPost(val post: Post) :
        CommentQueryType(post.commentsForPost(), name = "CommentsForPost")

    /**
     * The separate name "CommentsForUnlock" keeps this case apart from CommentsForPost.
     */
    data class CommentsForUnlock(val unlock: UnlockModel) :
        CommentQueryType(unlock.commentQuery(), name = "CommentsForUnlock")
}
