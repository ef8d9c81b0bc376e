/*
 * Draws the caller's content and overlays a choice dialog driven by PopUpViewModel's popupControl
 * state. The dialog has no confirm button, so picking a row or dismissing the dialog are the only
 * ways to close it.
 */
package com.mibenia.composetemplate.view.ui.components.PopUp

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel.PopUpViewModel

/**
 * Shows [content] and, while the popup is up, the view model's choices; a tap closes the popup and
 * reports the chosen ChoiceType.
 */
@Composable
fun PopupPicker(
    popUpViewModel: PopUpViewModel,
    onSelectConfirmed: (PopUpViewModel.ChoiceType) -> Unit,
    content: @Composable () -> Unit = {}
) {
    // Content is drawn whether or not the popup is up, so the dialog sits on top of it.
    content()
    if (popUpViewModel.popupControl.value) {
        // Dismissing outside the dialog or with back only hides the popup; onSelectConfirmed is
        // not called.
        AlertDialog(
            onDismissRequest = { popUpViewModel.hidePopup() },
            confirmButton = {},
            text = {
                Column {
                    // There is one row per choice, in the view model's order.
                    popUpViewModel.choices.forEach { choice ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // The popup is hidden first, so the dialog is gone even if the
                                    // callback then shows something else.
                                    popUpViewModel.hidePopup()
                                    onSelectConfirmed(choice.type)
                                }
                                .padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A choice without an icon or image vector shows only its title.
                            choice.listOption.icon?.imageVector?.let { Icon(it, contentDescription = null) }
                            Text(choice.listOption.titleText, Modifier.padding(start = 12.dp))
                        }
                    }
                }
            }
        )
    }
}
