/*
 * A key function that returns null for any item.
 */
package com.mibenia.composetemplate.view.ui.components.Post.UI

object PostListDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
