/*
 * Maps a lazy-list index to a content type by passing that index's post to contentType; an index
 * outside items throws.
 */
package com.mibenia.composetemplate.view.ui.Notion.Journey

import com.mibenia.composetemplate.model.Post.Post

class SubJourneyPostExamplesContentTypeLookup(
    private val contentType: (Post?) -> Any?,
    private val items: List<Post>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
