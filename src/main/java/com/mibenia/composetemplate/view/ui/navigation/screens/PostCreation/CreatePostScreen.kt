/*
 * Builds the post-creation screen: a scaffold with the post form as its bottom bar, an image
 * preview inside a keyboard container as its body, and a bottom sheet holding the first
 * give-support modal. The screen keeps the shared create-post view model in local state and
 * notifies it once that the screen appeared. Half a second after the shared value changes, it
 * swaps in the newer instance. The form and the preview receive the same capture controller.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.PostCreation

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.navigation.NavController

import com.mibenia.composetemplate.model.Post.Post
import com.mibenia.composetemplate.model.Post.ViewModel.CreatePostViewModel
import com.mibenia.composetemplate.view.ui.components.Forms.PostForm
import com.mibenia.composetemplate.view.ui.components.Forms.Image.ImageForm.ImageFormPreview
import com.mibenia.composetemplate.view.ui.components.Modal.ReusableBottomSheet
import com.mibenia.composetemplate.view.ui.components.keyboards.KeyboardContainer

import dev.shreyaspatil.capturable.controller.rememberCaptureController

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreatePostScreen(navController: NavController, onPostCreated: ((Post) -> Unit)? = null) {
    // Read once on first composition; later shared instances reach this screen only through the
    // reassignment in the delayed effect below, which recomposes the screen.
    var viewModel by remember { mutableStateOf(CreatePostViewModel.shared.value) }
    // The sheet refuses every state change requested by the user
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true, confirmValueChange = { false })
    val captureController = rememberCaptureController()
    val coroutineScope = rememberCoroutineScope()

    // With the key Unit, onAppear runs only on the first composition, on the view model held then.
    // A later swap does not call it again.
    LaunchedEffect(Unit) {
        viewModel.onAppear()
    }

    Scaffold(
        bottomBar = {
            PostForm(viewModel, captureController) {
                viewModel.postKeyboardViewModel.requestFocus()
            }
        },
    ) { innerPadding ->
        KeyboardContainer {
            Spacer(modifier = Modifier.fillMaxHeight())
            LazyColumn(modifier = Modifier.padding(innerPadding)) {
                item {
                    ImageFormPreview(viewModel, navController, captureController)
                }
            }
        }

        // The sheet reads giveSupportModalViewModel from whichever view model is held, so it
        // follows a swap. onPostCreated, which may be null, is passed on unchanged.
        ReusableBottomSheet(viewModel.giveSupportModalViewModel, sheetState, null, false) {
            GiveSupportFirstModal(viewModel, navController, onPostCreated)
        }
    }

    // Picks up the current shared view model after a short delay
    LaunchedEffect(CreatePostViewModel.shared.value) {
        // If a recomposition sees a different shared value during this delay, the effect restarts
        // and the pending assignment is dropped. Only a value that stays unchanged for 500 ms is
        // applied.
        delay(500)
        // Once launched in the composition scope, the assignment is no longer cancelled by a
        // restart of the effect.
        coroutineScope.launch(Dispatchers.Main) {
            viewModel = CreatePostViewModel.shared.value
        }
    }
}
