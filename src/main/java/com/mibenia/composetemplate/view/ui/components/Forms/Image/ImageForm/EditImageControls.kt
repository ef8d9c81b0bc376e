/*
 * Draws the translucent control panel of the image editing screen: a confirm button that captures
 * the image and leaves the screen, and a popup picker holding links that switch between photo
 * sources. Each AnimatedVisibility reads imageFormViewModel.choiceType, so a change to that value
 * recomposes the panel and animates the matching pieces in or out. Choices go back to the view
 * model through onImagePathSelected, always with null as the second argument.
 */
package com.mibenia.composetemplate.view.ui.components.Forms.Image.ImageForm

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.mibenia.composetemplate.view.ui.components.Button.CustomButton
import com.mibenia.composetemplate.view.ui.components.ClickableText
import com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel.ImageFormViewModel
import com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel.PopUpViewModel
import com.mibenia.composetemplate.view.ui.components.PopUp.PopupPicker
import com.mibenia.composetemplate.view.ui.navigation.popBackOnMainThread

import dev.shreyaspatil.capturable.controller.CaptureController

/**
 * The caller supplies captureImage, so this function decides only when the capture runs, not how
 * it is done.
 */
@Composable
fun EditImageControls(
    imageFormViewModel: ImageFormViewModel,
    modifier: Modifier = Modifier,
    captureController: CaptureController,
    navController: NavController,
    captureImage: () -> Unit
) {
    // animateContentSize lets the panel resize smoothly as the blocks below appear and vanish, and
    // the 0.9 alpha leaves content behind the panel faintly visible.
    Column(
        modifier = modifier
            .animateContentSize()
            .background(MaterialTheme.colorScheme.background.copy(alpha = 0.9f))
    ) {

        // The extra content at the top appears only while the library choice type is current and
        // hides with the default animation for any other choice.
        AnimatedVisibility(
            visible = imageFormViewModel.choiceType.value == PopUpViewModel.ChoiceType.SoberSidekickLibrary
        ) {
            ComposableSingletonsEditImageControlsKt.lambda1(this)
        }

        Column(modifier = Modifier
            .padding(8.dp)
            .fillMaxWidth()) {


            // Animate the visibility of the "Confirm" button
            AnimatedVisibility(
                visible = true,
                modifier = Modifier.fillMaxWidth()
            ) {
                CustomButton(
                    text = "Confirm and Continue",
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                ) {

                    // On "Confirm" button click, capture the image and navigate back
                    captureImage()
                    // The pop happens after captureImage returns, so capture work started
                    // synchronously by that call begins while this screen is still on the back
                    // stack.
                    navController.popBackOnMainThread()

                }
            }

            // Confirming a selection in the popup passes the chosen value to onImagePathSelected,
            // and the trailing column adds the source links shown inside the picker.
            PopupPicker(
                popUpViewModel = imageFormViewModel.popUpViewModel,
                onSelectConfirmed = { imageFormViewModel.onImagePathSelected(it, null) },
            ){

                Column(modifier = Modifier.padding(vertical = 8.dp)){

                    AnimatedVisibility(
                        visible = imageFormViewModel.choiceType.value == PopUpViewModel.ChoiceType.Confirm
                    ){
                        // setEditing is called before showPopup, so the view model is already in
                        // its editing state when the picker opens again.
                        ClickableText(
                            text = "Edit Image",
                            modifier = Modifier.padding(8.dp),
                            onClick = {
                                imageFormViewModel.setEditing()
                                imageFormViewModel.popUpViewModel.showPopup()
                            }
                        )
                    }

                    // The two switch links are mutually exclusive, because each appears only while
                    // the other source is chosen and passes the opposite choice type to
                    // onImagePathSelected.
                    AnimatedVisibility(
                        visible = imageFormViewModel.choiceType.value == PopUpViewModel.ChoiceType.MyPhotos
                    ){
                        ClickableText(
                            text = "Choose From Sober Sidekick Photos Instead",
                            onClick = {
                                imageFormViewModel.onImagePathSelected(PopUpViewModel.ChoiceType.SoberSidekickLibrary, null)
                            }
                        )
                    }

                    AnimatedVisibility(
                        visible = imageFormViewModel.choiceType.value == PopUpViewModel.ChoiceType.SoberSidekickLibrary
                    ){
                        ClickableText(
                            text = "Choose From My Photos Instead",
                            onClick = {
                                imageFormViewModel.onImagePathSelected(PopUpViewModel.ChoiceType.MyPhotos, null)
                            }
                        )
                    }
                }
            }


        }
    }

}
