/*
 * Shows an unlock's details as a padded column: a title row with an optional icon, body text, a
 * divider and a full-width button. Instructions builds the column, puts ModalContents at the top
 * and wires the button to open the model's resource URL. Every nullable model field falls back to
 * a default or is skipped, so a sparse model still renders.
 */
package com.mibenia.composetemplate.view.ui.Notion.Components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp

import com.mibenia.composetemplate.model.Notion.Page.Unlocks.UnlockModel
import com.mibenia.composetemplate.utility.SafePrint
import com.mibenia.composetemplate.view.ui.components.Button.CustomButton
import com.mibenia.composetemplate.view.ui.components.LargeTitle

@Composable
fun Instructions(
    unlockModel: UnlockModel
) {
    // The handler is captured here during composition because LocalUriHandler.current cannot be
    // read inside the non-composable onClick lambda.
    val uriHandler = LocalUriHandler.current
    Column(
        modifier =
            Modifier.padding(
                16.dp
            )
    ) {
        ModalContents(
            unlockModel
        )
        // The body shows instructions if present, else shortDescription, else an empty string.
        Text(
            unlockModel.instructions
                ?: (
                    unlockModel.shortDescription
                        ?: ""
                    ),
        )
        Divider(
            modifier =
                Modifier.padding(
                    horizontal =
                        0.dp,
                    vertical =
                        8.dp,
                ),
        )
        Row {
            // A null buttonName gives the label "Continue".
            val buttonName =
                unlockModel.buttonName
                    ?: "Continue"
            // With a null resourceUrl a click only logs "clicked" and opens nothing.
            CustomButton(
                text =
                    buttonName,
                onClick = {
                    SafePrint(
                        "clicked"
                    )
                    unlockModel.resourceUrl?.let {
                        uriHandler
                            .openUri(
                                it,
                            )
                    }
                },
                modifier =
                    Modifier
                        .padding(
                            horizontal =
                                0.dp,
                            vertical =
                                16.dp,
                        ).fillMaxWidth(),
            )
        }
    }
}

/**
 * The title, with an empty string for a null title, sits on the left; an optional icon is pushed
 * to the far right; the modifier applies only to the outer Row.
 */
@Composable
fun ModalContents(
    unlockModel: UnlockModel,
    modifier: Modifier =
        Modifier,
) {
    Row(
        modifier = modifier,
    ) {
        LargeTitle(
            unlockModel.title
                ?: "",
        )
        // The weighted spacer takes all width left over after the title and icon, which pins the
        // icon to the row's end.
        Spacer(
            modifier =
                Modifier
                    .weight(
                        1f,
                    ),
        )
        // A null icon renders nothing, and the spacer still fills the rest of the row.
        unlockModel.icon?.apply {
            RenderEmojiOrFile(
                icon = this,
            )
        }
    }
}
