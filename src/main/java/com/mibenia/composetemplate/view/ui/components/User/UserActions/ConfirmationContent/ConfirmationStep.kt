/*
 * Draws the confirm step of the user-actions modal from the action view model the modal holds.
 * After vm.sent turns true only the success message shows. Before that it shows the confirmation
 * text, a length-capped field when the action's UI type is TextField, and then a spinner or the
 * Cancel and Confirm buttons. Cancel goes through the modal view model's cancelAction, while
 * Confirm calls the action view model's confirmationAction directly.
 */
package com.mibenia.composetemplate.view.ui.components.User.UserActions.ConfirmationContent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.mibenia.composetemplate.utility.TextLimit
import com.mibenia.composetemplate.utility.getLimit
import com.mibenia.composetemplate.view.ui.components.Button.CustomButton
import com.mibenia.composetemplate.view.ui.components.Button.SecondaryButton
import com.mibenia.composetemplate.view.ui.components.LoadingIndicator
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel
import com.mibenia.composetemplate.view.ui.components.User.UserActions.UserActionViewModel

/** The chosen action's confirmation: its text, a reason/edit field where it takes one, Cancel and Confirm; its success message once sent. */
@Composable
fun <T> ConfirmationStep(modalViewModel: ModalViewModel.UserActionsModalViewModel<T>) {
    // Until an action has been picked there is no action view model, and the step draws nothing.
    val vm = modalViewModel.userActionVM ?: return
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (vm.sent) {
            Text(vm.successMessage ?: "", Modifier.padding(vertical = 16.dp))
            // return@Column leaves only the Column's content lambda, so once the action is sent
            // nothing below the message is composed.
            return@Column
        }
        Text(vm.confirmationText ?: "", Modifier.padding(vertical = 16.dp))
        if (vm.confirmationUIType == UserActionViewModel.ConfirmationUIType.TextField) {
            // A null textLimit means the field has no cap; otherwise TextLimit.getLimit maps it to
            // a character count.
            val limit = vm.textLimit?.let { TextLimit.getLimit(it) }
            // An edit that would pass the limit is thrown away whole rather than cut: with a limit
            // of 10, a paste that would make 12 characters leaves the field as it was.
            OutlinedTextField(
                value = vm.textField.value,
                onValueChange = { if (limit == null || it.length <= limit) vm.textField.value = it },
                modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp)
            )
        }
        // While the action runs, the spinner takes the place of both buttons, so Confirm can't be
        // tapped a second time.
        if (vm.showLoadingIndicator) {
            LoadingIndicator()
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                SecondaryButton(text = "Cancel", onClick = { modalViewModel.cancelAction() })
                CustomButton(text = "Confirm", onClick = vm.confirmationAction)
            }
        }
    }
}
