/*
 * Reads a Notion page as an image gallery. images, selectedImage and quote are getters, so the
 * page properties are read again on every access.
 */
package com.mibenia.composetemplate.model.Notion.Page.PostImageGallery

import com.mibenia.composetemplate.model.Notion.Page.NotionPage
import com.mibenia.composetemplate.model.Notion.Page.PageViewModel

import org.jraf.klibnotion.model.page.Page

class NotionPostImageGallery(page: Page): NotionPage(page) {
    /**
     * The list is shuffled on each read, so two reads can come back in different orders.
     */
    val images: List<String> get() = (getFiles("Images"))?.value?.map { it.url }?.shuffled() ?: emptyList<String>()
    /**
     * Each access shuffles again, so this picks a random image each time.
     */
    val selectedImage get() = images.firstOrNull()
    val quote get() = getRichText("Quote")?.value

    companion object {
        val vms: MutableMap<String, PageViewModel.Type.PostImageViewModel> = mutableMapOf()
    }

    /**
     * selectedImage comes from its own shuffle, so it need not match the first entry of "images".
     */
    fun toDictionary(): Map<String, Any> {
        return mapOf(
            "name" to (name ?: ""),
            "tags" to (tags ?: emptyList<String>()),
            "images" to (images ?: emptyList<String>()),
            "quote" to (quote ?: ""),
            "selectedImage" to (selectedImage ?: ""),
        )
    }
}
