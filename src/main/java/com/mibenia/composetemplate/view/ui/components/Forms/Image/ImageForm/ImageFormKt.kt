/*
 * Builds the image step of a post form. It shows the chosen bitmap when one exists and is not
 * recycled, and otherwise falls back to ImagePreview. ImageForm reads state from two shared view
 * models: photo-picker results go back through onPhotoLibraryImageSelected, and the picker opens
 * whenever choiceType becomes MyPhotos. ImageFormPreview makes the same bitmap-or-preview choice
 * inside a PopupPicker, whose "Edit Image" row opens the popup. A confirmed choice is passed to
 * onImagePathSelected together with the NavController.
 */
package com.mibenia.composetemplate.view.ui.components.Forms.Image.ImageForm

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Photo
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.mibenia.composetemplate.model.Notion.Page.PostImageGallery.ViewModel.DeprecatedPostIMageListViewModel
import com.mibenia.composetemplate.model.Post.ViewModel.CreatePostViewModel
import com.mibenia.composetemplate.view.ui.components.Forms.Image.Components.ImagePreview
import com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel.ImageFormViewModel
import com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel.PopUpViewModel
import com.mibenia.composetemplate.view.ui.components.Modal.ReusableBottomSheet
import com.mibenia.composetemplate.view.ui.components.PopUp.PopupPicker
import dev.shreyaspatil.capturable.controller.CaptureController
import dev.shreyaspatil.capturable.controller.rememberCaptureController

/**
 * Both view models default to shared instances, so by default this form shares state with every
 * other caller of those singletons.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ImageForm(model: DeprecatedPostIMageListViewModel = DeprecatedPostIMageListViewModel.shared, imageFormViewModel:ImageFormViewModel = CreatePostViewModel.shared.value.imageFormViewModel
)
{
    // Passing true as the first argument skips the partially expanded state, so the sheet opens
    // fully or not at all.
    val state = rememberModalBottomSheetState(true)
    val controller = rememberCaptureController()
    val contract = ActivityResultContracts.PickVisualMedia()
    // The picker returns a null uri when the user backs out without choosing, and that case is
    // ignored here.
    val launcher = rememberLauncherForActivityResult(contract = contract , onResult = { uri -> if (uri != null) { imageFormViewModel.onPhotoLibraryImageSelected(uri) }})
    val state1 = rememberLazyListState()
    // Starts at 0.dp and sets the height of the Spacer placed under the image, so the list can
    // leave room below its content.
    val bottomViewHeight = remember { mutableStateOf(0.dp) }
    val density = LocalDensity.current
   // Reading the value here, outside the effect, makes it the key that restarts the scroll effect
   // below.
   val selectedImage =  model.selectedImage.value

    LaunchedEffect(selectedImage){
        // Scrolls to the last item whenever the selection changes. With one item the index is
        // 1-1=0, and on an empty list -1 is raised to 0, so scrollToItem never gets a negative
        // index.
        state1.scrollToItem((state1.layoutInfo.totalItemsCount-1).coerceAtLeast(0))
    }

    Box(modifier = Modifier){

        LazyColumn(modifier = Modifier.animateContentSize(), state = state1) {
            item{
                val bitmap = imageFormViewModel.bitmap.value
                bitmap?.let {
                    // Drawing a recycled Android bitmap fails, so it is skipped. The let block
                    // then still returns Unit rather than null, so the elvis fallback does not run
                    // and nothing is drawn.
                    if (!it.asAndroidBitmap().isRecycled) {
                        Image(bitmap = it, contentDescription = "selected image")
                    }
                } ?: ImagePreview(CreatePostViewModel.shared.value, captureController = controller)
                Spacer(modifier = Modifier.height(bottomViewHeight.value))
            }

        }
    }

    // Whether the sheet shows is driven by the modal view model, with the state created above.
    ReusableBottomSheet(modalViewModel = model.modalViewModel, sheetState = state) { ComposableSingletonsImageFormKt.lambda1() }




    // Asks only for images, so the system picker hides videos.
    fun launchPhotoPicker(
        launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>
    )
    {
        launcher.launch(
            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
        )
    }

    // Keyed on choiceType, so the picker opens on first composition or on a change to MyPhotos.
    // Setting MyPhotos again while it is already MyPhotos does not relaunch it.
    LaunchedEffect(imageFormViewModel.choiceType.value){
        if(imageFormViewModel.choiceType.value == PopUpViewModel.ChoiceType.MyPhotos){
            launchPhotoPicker(launcher)
        }
    }


}
/**
 * Shows the current image with an overlaid "Edit Image" control. The caller must supply the
 * NavController and the CaptureController, and the latter is handed to ImagePreview when no bitmap
 * is set.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun ImageFormPreview(sharedModel:CreatePostViewModel = CreatePostViewModel.shared.value, navController: NavController, captureController: CaptureController )
{
    Column {
        Box {
            val bitmap = sharedModel.imageFormViewModel.bitmap.value
            bitmap?.let {
                // A recycled bitmap leaves this area empty, just as in ImageForm.
                if (!it.asAndroidBitmap().isRecycled) {
                    Image(bitmap = it, contentDescription = "selected image")
                }
            } ?: ImagePreview(sharedModel, captureController = captureController)

            // Declared after the image inside the same Box, so the picker content is drawn on top
            // of it.
            PopupPicker(
                popUpViewModel = sharedModel.imageFormViewModel.popUpViewModel,
                onSelectConfirmed = { choice ->
                    sharedModel.imageFormViewModel.onImagePathSelected(choice , navController)
                },
                content = {
                    Box(
                        modifier = Modifier
                            .padding(8.dp)
                            .background(
                                MaterialTheme.colorScheme.background.copy(alpha = 0.8f),
                                RoundedCornerShape(8.dp)
                            )
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier.clickable {
                                // Tapping the icon or the label opens the popup, and its confirmed
                                // choice arrives in onSelectConfirmed above.
                                sharedModel.imageFormViewModel.popUpViewModel.showPopup()
                            }
                        ) {
                            Icon(
                                imageVector = Icons.Default.Photo,
                                contentDescription = "icon",
                                modifier = Modifier.padding(start = 8.dp),
                                tint = MaterialTheme.colorScheme.primary
                            )
                            Text(
                                text = "Edit Image",
                                modifier = Modifier.padding(8.dp),
                                color = MaterialTheme.colorScheme.primary,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            )
        }
    }


}
