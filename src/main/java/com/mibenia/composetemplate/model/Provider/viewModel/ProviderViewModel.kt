/*
 * Wraps one provider for the UI, copying each field of the ProviderModel into Compose state when
 * the view model is built. The state keeps those values, so later changes to data show only if the
 * state is set again. The overrides only delegate to the base class.
 */
package com.mibenia.composetemplate.model.Provider.viewModel

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf

import com.mibenia.composetemplate.model.Provider.ProviderModel
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel
import com.mibenia.composetemplate.viewmodel.ParseObjectViewModel

class ProviderViewModel(data: ProviderModel) : ParseObjectViewModel<ProviderModel>(data = data) {

    val webModal = ModalViewModel()
    val name = mutableStateOf(data.name)
    val description = mutableStateListOf(data.description)
    val callToAction = mutableStateOf(data.callToAction)
    val url = mutableStateOf(data.url)
    val logo = mutableStateOf(data.logo)
    val tags = mutableStateListOf(data.tags)

    /**
     * Tapping the call to action opens the web modal sheet.
     */
    fun onCTATapped() {
        webModal.showSheet()
    }

    override fun setKeys() {
        super.setKeys()
    }

    override fun onObjectLoaded() {
        super.onObjectLoaded()
    }

    override fun onAppear() {
        super.onAppear()
    }
}
