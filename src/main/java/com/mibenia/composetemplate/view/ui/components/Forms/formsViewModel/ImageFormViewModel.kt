/*
 * Holds the state of the image-picking flow in a single shared instance. choiceType moves between
 * MakeSelection, one of the two source choices, and Confirm. Picking a source sets choiceType to
 * that source, while supplying an image, either as a bitmap or as a photo library URI, sets it to
 * Confirm. A picked library URI is stored as a string in LiveData and clears any bitmap, and
 * choosing the SoberSidekickLibrary source clears the stored URI. showQuote is a separate toggle
 * kept alongside this state.
 */
package com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel

import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavController
import com.mibenia.composetemplate.utility.SafePrint
import com.mibenia.composetemplate.view.ui.navigation.MenuNavigationItem
import com.mibenia.composetemplate.view.ui.navigation.navigateOnMainThread

class ImageFormViewModel : FormViewModel() {

    companion object {
        /**
         * One instance created directly rather than through a ViewModelProvider, so every screen
         * reading shared sees the same state.
         */
        val shared : ImageFormViewModel = ImageFormViewModel()
    }
    // ! ====== PROPERTIES ====== * //

    val bitmap = mutableStateOf<ImageBitmap?>(null)

    private val _photoLibraryImage = MutableLiveData<String>()
    val popUpViewModel = PopUpViewModel(type = PopUpViewModel.Type.Image)
    var choiceType = mutableStateOf<PopUpViewModel.ChoiceType>(PopUpViewModel.ChoiceType.MakeSelection)
    val showQuote = mutableStateOf(true)

    // ! ====== COMPUTED PROPERTIES ====== * //

    val photoLibraryImage: LiveData<String>
        get() = _photoLibraryImage
    // ! ====== PUBLIC FUNCTIONS ====== * //

    fun setEditing() {}

    fun onQuoteSwitchChanged() {
        showQuote.value = !showQuote.value
    }

    fun isEditing() : Boolean {
        // True only while a source is picked but no image is set yet; after setImage or a library
        // selection, choiceType is Confirm and this returns false.
        return choiceType.value == PopUpViewModel.ChoiceType.MyPhotos || choiceType.value == PopUpViewModel.ChoiceType.SoberSidekickLibrary
    }

    fun setImage(bitmap : ImageBitmap) {
        this.bitmap.value = bitmap
        this.choiceType.value = PopUpViewModel.ChoiceType.Confirm
    }

    fun onPhotoLibraryImageSelected(uri : Uri) {
        // Clears the bitmap so that only the library URI describes the current image.
        this.bitmap.value = null
        this._photoLibraryImage.value = uri.toString()
        SafePrint("🔥 ImageFormViewModel onPhotoLibraryImageSelected() uri: $uri")
        this.choiceType.value = PopUpViewModel.ChoiceType.Confirm
    }

    /**
     * Any other type, such as Confirm or MakeSelection, resets the flow to MakeSelection.
     */
    fun onImagePathSelected(type : PopUpViewModel.ChoiceType, navController : NavController? = null) {
        when (type) {
            PopUpViewModel.ChoiceType.MyPhotos -> {
                choiceType.value = PopUpViewModel.ChoiceType.MyPhotos
            }
            PopUpViewModel.ChoiceType.SoberSidekickLibrary -> {
                this._photoLibraryImage.value = null
                this.choiceType.value = PopUpViewModel.ChoiceType.SoberSidekickLibrary
            }
            else -> choiceType.value = PopUpViewModel.ChoiceType.MakeSelection
        }

        // Navigation follows the state update whichever branch ran, and happens only when a
        // controller is given.
        if (navController != null) {
            navigateOnMainThread(navController, MenuNavigationItem.CreateImagePost.name)
        }
    }
}
