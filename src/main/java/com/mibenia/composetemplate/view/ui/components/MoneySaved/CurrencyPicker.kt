/*
 * Builds a currency chooser. A card shows the shared view model's selected currency, and a bottom
 * sheet holds a search field above a filtered list of currencies. Every composable here reads and
 * writes the one shared CurrencyPickerViewModel, so the button and the sheet stay in step. Tapping
 * the card calls showPicker, typing calls updateSearchQuery, and tapping a row calls
 * selectCurrency.
 */
package com.mibenia.composetemplate.view.ui.components.MoneySaved

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.mibenia.composetemplate.view.ui.components.Modal.ReusableBottomSheet

import unnamed.CurrencyPickerViewModel

/**
 * Defaults to the shared instance, so a caller passing nothing edits the same state the button
 * reads.
 */
@Composable
fun CurrencyPicker(
    model: CurrencyPickerViewModel = CurrencyPickerViewModel.shared
) {
    // With skipPartiallyExpanded false, the sheet may rest at a partially expanded height before
    // full expansion.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = false
    )

    ReusableBottomSheet(
        modalViewModel = model.modalViewModel,
        sheetState = sheetState
    ) {
        Column(
            modifier = Modifier.padding(16.dp)
        ) {
            // Search field
            OutlinedTextField(
                value = model.searchQuery.value,
                onValueChange = { model.updateSearchQuery(it) },
                label = { Text("Search currency") },
                modifier = Modifier.fillMaxWidth()
            )

            // Currency list
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
            ) {
                // Rows come from filteredCurrencies rather than a full list, so each query change
                // made through updateSearchQuery changes which rows appear.
                items(model.filteredCurrencies.value) { currency ->
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(4.dp)
                            .clickable {
                                // Passes the row's currency string unchanged to the model.
                                model.selectCurrency(currency)
                            }
                    ) {
                        Text(
                            text = currency,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(8.dp),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun CurrencyPickerButton() {
    Card(
        modifier = Modifier.clickable {
            CurrencyPickerViewModel.shared.showPicker()
        }
    ) {
        Text(text = CurrencyPickerViewModel.shared.selectedCurrency.value, modifier = Modifier.padding(8.dp))
    }

    // The sheet is composed next to the card on every composition; whether it shows is left to
    // ReusableBottomSheet and the model.
    CurrencyPicker()
}

@Preview
@Composable
fun CurrencyPickerPreview() {
    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        CurrencyPickerButton()
    }
}
