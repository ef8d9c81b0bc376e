/*
 * Maps a list index to the content type of the entry there.
 */
package com.mibenia.composetemplate.view.ui.components.Post.UI

class PostListItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
