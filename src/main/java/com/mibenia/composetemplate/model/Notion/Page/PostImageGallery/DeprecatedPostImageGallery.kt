/*
 * Wraps a Parse-stored post image gallery page, reading the image list, quote and selected image
 * once at construction. It keeps one PostImageViewModel per page id in a shared companion map, and
 * viewModel hands out that instance. toDictionary flattens the fields into a map with empty
 * defaults.
 */
package com.mibenia.composetemplate.model.Notion.Page.PostImageGallery

import com.mibenia.composetemplate.model.Notion.Page.PageViewModel
import com.mibenia.composetemplate.model.Notion.Page.ParseNotionPage
import com.parse.ParseObject

class DeprecatedPostImageGallery(parseObject: ParseObject) : ParseNotionPage(parseObject) {
    companion object {
        /**
         * Shared by every instance and keyed by page id, so view models outlive the pages that
         * made them.
         */
        val vms: MutableMap<String, PageViewModel.Type.PostImageViewModel> = mutableMapOf()
    }
    val images: List<String>? = parseObject.getList("Images")
    val quote: String? = parseObject.getString("Quote")
    /**
     * The first image, or null when "Images" is missing or empty.
     */
    val selectedImage = images?.firstOrNull()?.toString();

    init {
        println("the icon for the postimage is ${selectedImage} ${images}")
    }

    fun viewModel() : PageViewModel.Type.PostImageViewModel {
        val id = this.id
        var vm = vms[id];
        // The model is built only on a cache miss, so later calls with the same id return the same
        // instance.
        if (vm === null) {
            vm = PageViewModel.Type.PostImageViewModel(this)
            vms[id] = vm
        }
        return vm
    }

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
