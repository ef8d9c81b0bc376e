// Stands in for sheets-compose-dialogs info's InfoBody and InfoSelection (an info dialog's text and its buttons' actions).
package com.maxkeppeler.sheets.info.models

import androidx.compose.runtime.Composable
import com.maxkeppeker.sheets.core.models.base.SelectionButton

sealed class InfoBody {
    /** The body text, with optional content shown under it. */
    class Default(val bodyText: String, val postBody: @Composable () -> Unit = {}) : InfoBody()
}

class InfoSelection(
    val positiveButton: SelectionButton? = null,
    val onPositiveClick: () -> Unit,
    val negativeButton: SelectionButton? = null,
    val onNegativeClick: (() -> Unit)? = null,
)
