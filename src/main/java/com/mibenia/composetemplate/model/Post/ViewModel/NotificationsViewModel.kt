/*
 * Shared list of notification posts, ordered by latest comment date rather than by creation time.
 */
package com.mibenia.composetemplate.model.Post.ViewModel

import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.Post.notificationsQuery
import com.mibenia.composetemplate.model.Query.PostQueryType

class NotificationsViewModel : PostListViewModel(PostQueryType.Notifications) {

    companion object {
        val shared = NotificationsViewModel()
    }
    override var orderByCreatedAt : Boolean = false

    /**
     * Assigns a fresh notifications query before calling super, so the base setup runs with it in
     * place and reads the current user again.
     */
    override fun safeInitializeQuery(clearIfNotInitial: Boolean) {
        query = Post.notificationsQuery()
        super.safeInitializeQuery(clearIfNotInitial)
    }
}
