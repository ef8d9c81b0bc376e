/*
 * Builds the authentication sheet on ReusableBottomSheet, using ModalViewModel.ModalType.auth and
 * a sheet state that opens fully expanded. The content reads the shared AuthFormViewModel. When
 * both a birthday and an authenticated user are set, it shows a congratulation with the username.
 * Otherwise it shows the auth form, plus the birthday picker once a user is authenticated.
 */
package com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.imePadding
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.mibenia.composetemplate.view.ui.components.BirthdayPicker
import com.mibenia.composetemplate.view.ui.components.Forms.AuthForm
import com.mibenia.composetemplate.view.ui.components.Forms.CongratulationView
import com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel.AuthFormViewModel
import com.mibenia.composetemplate.view.ui.components.Modal.ReusableBottomSheet

@Composable
fun AuthModal() {
    // Setting skipPartiallyExpanded to true makes the sheet open straight to full height, with no
    // half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The same ModalType.auth object is passed to AuthForm below, so the form and the sheet act on
    // one view model.
    ReusableBottomSheet(ModalViewModel.ModalType.auth, sheetState, showDragHandle = false, content = {
        Column(
            modifier = Modifier
                .animateContentSize()
                .imePadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Both values are required; a user without a birthday falls through to the form and
            // the picker.
            if (AuthFormViewModel.shared.birthday.value != null && (AuthFormViewModel.shared.authenticatedUser.value != null)) {
                AuthFormViewModel.shared.authenticatedUser.value?.let {
                    CongratulationView(it.username)
                }
            } else {
                AuthForm(modalViewModel = ModalViewModel.ModalType.auth)
                AuthFormViewModel.shared.authenticatedUser.value?.let {
                    BirthdayPicker(
                        user = it
                    )
                }
            }
        }
    })
}
