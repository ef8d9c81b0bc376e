/*
 * Shows a horizontally scrolling row of text chips, at most one of which is selected, above a
 * Confirm button that passes the chosen string to a callback. MultiSelect keeps the selection in
 * remembered state. Each SelectOptionCell reports taps back to it, and tapping the selected chip
 * again clears it. SelectChoices feeds a SubJourneyModel's options into this and sends the
 * confirmed choice to its view model, and draws nothing when options is null.
 */
package com.mibenia.composetemplate.view.ui.components.Journey.Components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.mibenia.composetemplate.model.Notion.Page.SubJourney.SubJourneyModel
import com.mibenia.composetemplate.view.ui.components.Button.CustomButton
import com.mibenia.composetemplate.view.ui.components.VerticalSpacer

val list = listOf("Item 1", "Item 2", "Item 3")


@Preview
@Composable
fun MultiSelectPreview() {
    MultiSelect(
        list = list,
        onConfirm = {
            println("Confirm tapped")
        }
    )


}

@Composable
fun MultiSelect(list: List<String>, onConfirm: (String) -> Unit) {

    val selection: MutableState<String?> = remember {
        mutableStateOf(null)
    }

    Column {

        LazyRow {

            // Each item string is its own key, so the list's entries must be distinct, because a
            // lazy row rejects duplicate keys.
            items(list, key = { it }) { item ->
                val selected = item == selection.value
                SelectOptionCell(item = item, selected = selected) {
                    // If "Item 2" is already selected, a tap sets null; otherwise it replaces any
                    // earlier pick, which keeps the selection to one item.
                    selection.value = if (item == selection.value) null else item
                }
            }
        }

        VerticalSpacer(8)

        // The button is enabled only for a non-empty selection, so an empty-string option can be
        // highlighted but never confirmed.
        CustomButton(
            text = "Confirm",
            modifier = Modifier.fillMaxWidth(),

            enabled = !selection.value.isNullOrEmpty()
        ) {

            selection.value?.let { onConfirm(it) }


        }

    }

}

@Composable
fun SelectOptionCell(item: String, selected: Boolean, onSelect: (String) -> Unit) {
    val colorScheme = MaterialTheme.colorScheme
    val shapes = MaterialTheme.shapes

    // The first paddings sit outside the background and space the chips apart; the last one pads
    // inside the tinted, clickable area.
    Box(
        modifier = Modifier
            .padding(vertical = 8.dp)
            .padding(end = 8.dp)
            .background(
                color = if (selected) colorScheme.primary else colorScheme.surface,
                shape = shapes.small
            )
            .clickable {
                onSelect(item)
            }
            .padding(horizontal = 8.dp),
        contentAlignment = Alignment.TopStart
    ) {

        Text(
            item,
            modifier = Modifier.padding(8.dp),
            color = if (selected) colorScheme.onPrimary else colorScheme.onSurface
        )
    }

}

@Composable
fun SubJourneyModel.SelectChoices() {
    // Options are read once and cached, so later changes to options are not picked up while this
    // stays composed.
    val list = remember { options } ?: return
    val viewModel = remember { viewModelForSubJourney() }

    MultiSelect(list) {
        viewModel.onPromptContinueButtonTapped(it)
    }
}
