/*
 * Shows a form for composing a post: a text field bound to the view model's keyboard state, and a
 * Post button that is enabled only while that state reports valid input. When the button is
 * tapped, an existing bitmap is reused; otherwise an image is first captured through the capture
 * controller, and the draft continues only in the capture callback. On first composition the form
 * calls requestFocus and then focuses its own text field.
 */
package com.mibenia.composetemplate.view.ui.components.Forms

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp

import com.mibenia.composetemplate.model.Post.ViewModel.CreatePostViewModel
import com.mibenia.composetemplate.view.ui.components.Button.CustomButton
import com.mibenia.composetemplate.view.ui.components.keyboards.CustomTextField

import dev.shreyaspatil.capturable.controller.CaptureController

@Composable
fun PostForm(
    viewModel: CreatePostViewModel,
    captureController: CaptureController,
    requestFocus: () -> Unit
) {
    // Remembered so that the modifier and the later focus request share one instance across
    // recompositions.
    val textFieldFocusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // This scope is cancelled when PostForm leaves composition, so any capture started from the
    // button stops with it.
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so it runs once each time the form enters composition, not on every
    // recomposition.
    LaunchedEffect (Unit) { requestFocus() }
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .animateContentSize()
            .background(color = MaterialTheme.colorScheme.surface)
            .fillMaxWidth()
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
                CustomTextField(
                    viewModel.postKeyboardViewModel,
                    modifier = Modifier
                        .weight(1f)
                        .padding(8.dp)
                        .background(color = MaterialTheme.colorScheme.surface)
                        .focusRequester(textFieldFocusRequester)

                )
        }
        CustomButton(
            "Post",
            modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
            enabled = viewModel.postKeyboardViewModel.isValid()

        ) {

            // A bitmap already exists, so the capture step is skipped and the draft continues
            // straight away.
            if (viewModel.imageFormViewModel.bitmap.value != null){
                viewModel.onContinueWithDraftTapped()
            }else{
                // The draft continues only after the capture completes.
                viewModel.captureImage(scope, captureController){
                    viewModel.onContinueWithDraftTapped()
                }
            }

        }

        // when the text field appears, focus on it
        LaunchedEffect(Unit) {
            // An effect runs after composition is applied, so the focusRequester modifier is
            // already attached when focus is requested here.
            textFieldFocusRequester.requestFocus()
        }
    }
}
