/*
 * Ties a provider model to a web modal. Tapping the call to action opens that modal's sheet.
 */
package com.mibenia.composetemplate.model.Notion.Page.Providers

import androidx.lifecycle.ViewModel

import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel

class ProviderViewModel(val deprecatedProviderNotionModel: DeprecatedProviderNotionModel) : ViewModel() {
    val webModal = ModalViewModel()

    fun onCTATapped() {
        webModal.showSheet()
    }
}
