/*
 * Shows the chosen currency code in a bordered box and, when the box is tapped, opens a dialog
 * listing each country and currency from getCountryCurrencyList. A pick calls pickCurrencyType on
 * the shared EditProfileFormViewModel, and the box reads the result back by observing its
 * currencyType LiveData. Whether the dialog is open is local remembered state, cleared on
 * dismissal or after a pick.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.EditProfile

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.mibenia.composetemplate.model.User.ViewModel.getCountryCurrencyList
import com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel.EditProfileFormViewModel

@Composable
fun CurrencyTypePicker(model: EditProfileFormViewModel = EditProfileFormViewModel.shared) {
    // Kept across recompositions by remember, but not saved across configuration changes.
    var isDialogOpen by remember { mutableStateOf(false) }

    // Holds null until the LiveData has a value, which is why the text below needs a fallback.
    val selectedCurrency = model.currencyType.observeAsState()

    Column {
        // Because clickable comes after padding, only the inner content area responds to taps, not
        // the padded edge inside the border.
        Box(
            modifier = Modifier
                .border(
                    width = 0.5.dp,
                    color = MaterialTheme.colorScheme.onBackground,
                    shape = RoundedCornerShape(10.dp)
                )
                .padding(16.dp)
                .clickable { isDialogOpen = true },
            contentAlignment = Alignment.TopStart
        ) {
            // The USD fallback is only displayed and is never written back to the model.
            Text(text = selectedCurrency.value ?: "USD")
        }
    }

    if (isDialogOpen) {
        // Dismissing by back press or an outside tap only closes the dialog and leaves the stored
        // currency unchanged.
        Dialog(onDismissRequest = { isDialogOpen = false }) {
            Surface(
                modifier = Modifier
                    .height(500.dp)
                    .width(300.dp),
                shape = RoundedCornerShape(16.dp),
                color = MaterialTheme.colorScheme.background
            ) {
                Column(
                    modifier = Modifier.padding(16.dp)
                ) {
                    Text(
                        text = "Select Currency",
                        modifier = Modifier.padding(bottom = 16.dp),
                        style = MaterialTheme.typography.titleLarge
                    )
                    LazyColumn {
                        // Not remembered, so the list is fetched again whenever this lazy content
                        // is rebuilt.
                        val countryCurrencyList = getCountryCurrencyList()
                        items(countryCurrencyList) { countryCurrency ->
                            TextButton(onClick = {
                                model.pickCurrencyType(countryCurrency.currencyCode)
                                isDialogOpen = false
                            }) {
                                Text(countryCurrency.countryName.toString())
                                // The weighted spacer pushes the bracketed code to the right end
                                // of the button's row.
                                Spacer(Modifier.weight(1F))
                                Text("(" + countryCurrency.currencyCode + ")")
                            }
                        }
                    }
                }
            }
        }
    }
}
