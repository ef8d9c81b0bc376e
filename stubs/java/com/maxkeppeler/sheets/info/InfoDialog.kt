// Stands in for sheets-compose-dialogs info's InfoDialog: a core dialog showing the body and calling the selection's actions.
package com.maxkeppeler.sheets.info

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.maxkeppeker.sheets.core.CoreDialog
import com.maxkeppeker.sheets.core.models.CoreSelection
import com.maxkeppeker.sheets.core.models.base.Header
import com.maxkeppeker.sheets.core.models.base.UseCaseState
import com.maxkeppeler.sheets.info.models.InfoBody
import com.maxkeppeler.sheets.info.models.InfoSelection

@Composable
fun InfoDialog(state: UseCaseState, selection: InfoSelection, body: InfoBody, header: Header? = null) {
    CoreDialog(
        state = state,
        // Without a positive button of its own, the core dialog's default one is shown.
        selection = selection.positiveButton?.let {
            CoreSelection(withButtonView = true, negativeButton = selection.negativeButton, onNegativeClick = selection.onNegativeClick, positiveButton = it, onPositiveClick = selection.onPositiveClick)
        } ?: CoreSelection(withButtonView = true, negativeButton = selection.negativeButton, onNegativeClick = selection.onNegativeClick, onPositiveClick = selection.onPositiveClick),
        header = header,
        body = {
            when (body) {
                is InfoBody.Default -> Column(Modifier.padding(horizontal = 24.dp, vertical = 16.dp)) {
                    Text(body.bodyText, style = MaterialTheme.typography.bodyMedium)
                    body.postBody()
                }
            }
        },
        onPositiveValid = true,
    )
}
