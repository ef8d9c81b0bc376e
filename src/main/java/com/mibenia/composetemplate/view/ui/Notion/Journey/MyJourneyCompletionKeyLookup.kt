/*
 * Turns a lazy-list index into an item key by applying key to the post at that index.
 */
package com.mibenia.composetemplate.view.ui.Notion.Journey

import com.mibenia.composetemplate.model.Post.Post

class MyJourneyCompletionKeyLookup(private val key: (Post) -> Any, private val items: List<Post>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
