/*
 * Lets the user edit a post image. The preview scrolls in a list, the tips are stacked over it,
 * and the editing controls are pinned to the bottom. The controls report their measured height
 * into currentHeight, and a spacer under the preview uses it so the preview can scroll clear of
 * them. The same capture controller is shared by the preview, the controls and captureImage. A
 * bottom sheet offers default images, and the system photo picker opens whenever the form's choice
 * type changes to MyPhotos.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.PostCreation

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.mibenia.composetemplate.model.Post.ViewModel.CreatePostViewModel
import com.mibenia.composetemplate.view.ui.components.Forms.Image.Components.DefaultImages
import com.mibenia.composetemplate.view.ui.components.Forms.Image.Components.EditImageTips
import com.mibenia.composetemplate.view.ui.components.Forms.Image.Components.ImagePreview
import com.mibenia.composetemplate.view.ui.components.Forms.Image.ImageForm.EditImageControls
import com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel.PopUpViewModel
import com.mibenia.composetemplate.view.ui.components.Modal.ReusableBottomSheet
import dev.shreyaspatil.capturable.controller.rememberCaptureController

internal val defaultImagesContent: @Composable () -> Unit = @Composable {
    DefaultImages()
}

@Composable
fun EditImageScreen(
    viewModel: CreatePostViewModel,
    navController: NavController
) {
    val captureController = rememberCaptureController()
    val coroutineScope = rememberCoroutineScope()
    // Starts at 0.dp, so the spacer takes no room until the controls have been laid out once.
    val currentHeight: MutableState<Dp> = remember { mutableStateOf(0.dp) }
    val localDensity = LocalDensity.current
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // The picker returns null when the user backs out; only a chosen URI reaches the image form
    // view model.
    val photoPicker =
        rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
            uri?.let {
                viewModel.imageFormViewModel.onPhotoLibraryImageSelected(uri)
            }
        }

    // Limits the picker to images, so videos cannot be chosen.
    fun launchPhotoPicker() {
        photoPicker.launch(
            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
        )
    }

    Box(
    ) {
        // This inner Box stacks the tips over the scrolling preview; the outer Box lets the
        // controls align to its bottom edge.
        Box() {

            LazyColumn() {
                item {
                    ImagePreview(viewModel = viewModel, captureController = captureController)
                    // Leaves room below the preview for the controls overlaid at the bottom
                    Spacer(modifier = Modifier.height(currentHeight.value))
                }
            }

            EditImageTips(viewModel = viewModel.imageFormViewModel)

        }
        EditImageControls(
            imageFormViewModel = viewModel.imageFormViewModel,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .onGloballyPositioned { coordinates ->
                    currentHeight.value = localDensity.run { coordinates.size.height.toDp() }
                },
            captureController = captureController,
            navController = navController,
            captureImage = {
                viewModel.captureImage(coroutineScope, captureController)
            }
        )

    }

    // The sheet's visibility is driven by the photo picker's modal view model, not by anything on
    // this screen.
    ReusableBottomSheet(
        modalViewModel = viewModel.photoPickerViewModel.modalViewModel,
        sheetState = sheetState,
        content = defaultImagesContent
    )

    // Keyed on the choice value, so the picker launches only when the value changes to MyPhotos;
    // choosing MyPhotos again while it is already set does not relaunch it.
    LaunchedEffect(viewModel.imageFormViewModel.choiceType.value) {
        if (viewModel.imageFormViewModel.choiceType.value == PopUpViewModel.ChoiceType.MyPhotos) {
            launchPhotoPicker()
        }
    }


}
