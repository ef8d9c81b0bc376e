/*
 * A single-line outlined search field whose typed text lives in state owned by the caller, with a
 * search icon and a focus callback.
 */
package com.mibenia.composetemplate.view.ui.components.SearchBar

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged

/** A single-line search field; it writes the typed text into `text` and then reports it. */
@Composable
fun SearchTextField(
    text: MutableState<String>,
    modifier: Modifier = Modifier,
    placeholder: String = "Search",
    onFocusChange: (Boolean) -> Unit = {},
    onValueChange: (String) -> Unit,
) {
    // The state is written before onValueChange runs, so the callback and any reader of text see
    // the same value. The search icon reuses the placeholder as its content description, and focus
    // changes report isFocused.
    OutlinedTextField(
        value = text.value,
        onValueChange = {
            text.value = it
            onValueChange(it)
        },
        modifier = modifier.onFocusChanged { onFocusChange(it.isFocused) },
        placeholder = { Text(placeholder) },
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = placeholder) },
        singleLine = true,
    )
}
