/*
 * Turns a content-type function over Post into one over list positions by looking up items[p1]
 * first.
 */
package com.mibenia.composetemplate.view.ui.components.Notifications

import com.mibenia.composetemplate.model.Post.Post

internal class NotificationsListPostContentType(
    private val contentType: (Post) -> Any?,
    private val items: List<Post>
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        return contentType.invoke(items[p1])
    }
}
