/*
 * Builds photo-screen state on ListViewModel, using the default photo query and a shuffled list.
 * onAppear and quote taps pick a random quote. onViewAllTapped opens a sheet through
 * modalViewModel. Picking a photo clears tempSelectedImage, stores the choice in selectedImage and
 * hides the sheet.
 */
package com.mibenia.composetemplate.model.Photos.ViewModel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.mibenia.composetemplate.model.Photos.PhotoModel
import com.mibenia.composetemplate.model.Query.PhotoQueryType
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel
import com.mibenia.composetemplate.viewmodel.ListViewModel

class PhotoListViewModel : ListViewModel<PhotoModel>(PhotoQueryType.Default) {
    companion object {
        val shared = PhotoListViewModel()
    }

    public val modalViewModel = ModalViewModel()

    var tempSelectedImage: MutableState<PhotoModel?> = mutableStateOf<PhotoModel?>(null)
    val selectedImage: MutableState<PhotoModel?> = mutableStateOf<PhotoModel?>(null)
    var selectedQuote: MutableState<String?> = mutableStateOf<String?>(null)

    override val shuffled: Boolean
        get() = true

    override fun onAppear() {
        super.onAppear()
        changeQuote()
    }

    override fun onUpdate(parseObject: PhotoModel) {
        super.onUpdate(parseObject)
    }

    private fun changeQuote() {
        // Taking firstOrNull of a shuffled copy leaves the quote null when the list is empty or
        // the chosen photo has no quote.
        selectedQuote.value = list.shuffled().firstOrNull()?.quote
    }

    fun onQuoteTapped() {
        changeQuote()
    }

    fun onViewAllTapped() {
        modalViewModel.showSheet()
    }

    fun onImagePickedImage(image: PhotoModel?) {
        tempSelectedImage.value = null
        selectedImage.value = image
        modalViewModel.hideSheet()
    }

}
