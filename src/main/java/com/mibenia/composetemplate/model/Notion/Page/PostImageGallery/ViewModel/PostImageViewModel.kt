/*
 * Open view-model type bound to DeprecatedPostImageGallery that passes the page and its class to
 * PageViewModel and adds nothing else.
 */
package com.mibenia.composetemplate.model.Notion.Page.PostImageGallery.ViewModel

import com.mibenia.composetemplate.model.Notion.Page.PageViewModel
import com.mibenia.composetemplate.model.Notion.Page.PostImageGallery.DeprecatedPostImageGallery

open class PostImageViewModel(page: DeprecatedPostImageGallery): PageViewModel<DeprecatedPostImageGallery>(page, DeprecatedPostImageGallery::class) {
    companion object {

    }
}
