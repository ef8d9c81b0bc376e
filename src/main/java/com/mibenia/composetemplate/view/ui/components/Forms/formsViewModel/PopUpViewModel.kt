/*
 * Controls a selection popup: popupControl is the visibility flag set by showPopup and hidePopup,
 * and choices lists the options offered for the popup's Type. Each Choice pairs a ChoiceType with
 * the ListOption shown in the list, so a picked option maps back to a ChoiceType.
 */
package com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material.icons.filled.PhotoAlbum
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.mibenia.composetemplate.utility.SafePrint
import com.maxkeppeker.sheets.core.models.base.IconSource
import com.maxkeppeler.sheets.list.models.ListOption

class PopUpViewModel(val type: Type) : ViewModel() {

    /**
     * MakeSelection and Confirm have no Choice object; they are flow states rather than options
     * offered in the popup.
     */
    enum class ChoiceType {
        MyPhotos,
        SoberSidekickLibrary,
        MakeSelection,
        Confirm;
    }

    enum class Type {
        Image;
    }

    var popupControl = mutableStateOf(false)

    /**
     * Recomputed on each read, but the Choice entries are singleton objects, so the same instances
     * come back each time.
     */
    val choices : List<Choice>
        get() {
            return choicesForType(type)
        }

    fun showPopup() {
        SafePrint("should show popup")
        this.popupControl.value = true
    }

    fun hidePopup() {
        this.popupControl.value = false
    }

    /**
     * The when has one branch per Type and no else, so adding a Type value stops this from
     * compiling until the new value is handled.
     */
    private fun choicesForType(type : Type) : List<Choice> {
        return when(type) {
            PopUpViewModel.Type.Image -> {
                listOf(Choice.MyPhotos, Choice.SoberSidekickLibrary)
            }
        }
    }

    sealed class Choice(val type : ChoiceType, val listOption: ListOption) {
        object MyPhotos : Choice(type = ChoiceType.MyPhotos, listOption = ListOption(titleText = "My Photos", icon = IconSource(
            Icons.Default.AddAPhoto
        )))
        object SoberSidekickLibrary : Choice(type = ChoiceType.SoberSidekickLibrary, listOption = ListOption(titleText = "Sober Sidekick Library", icon = IconSource(
            Icons.Default.PhotoAlbum)))
    }
}
