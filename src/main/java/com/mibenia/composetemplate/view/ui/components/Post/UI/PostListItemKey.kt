/*
 * Maps a list index to the key of the entry there.
 */
package com.mibenia.composetemplate.view.ui.components.Post.UI

class PostListItemKey(val key: (Any?) -> Any?, val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
