/*
 * Shows an icon button that opens a dropdown of three sort options and writes the chosen label
 * into a string state owned by the caller. A tap sets the remembered open flag to true, and
 * dismissing the menu sets it to false. Each option reads the shared state to decide whether to
 * draw a dot marker, and writes its own label back when clicked.
 */
package com.mibenia.composetemplate.view.ui.components.Button

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun FilterIconBtn(sort:MutableState<String>) {
    // Remembered so the open flag survives recomposition; the menu starts closed.
    var expanded = remember { mutableStateOf(false) }
    Box (modifier = Modifier,
        contentAlignment = Alignment.TopStart) {
        //Icon btn
        IconButton(
            onClick = {
                expanded.value = true
            }
        ) {
            Icon(Icons.Default.FilterList, contentDescription = "Back",)
        }
        //DropDownMenu
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = {expanded.value = false},
        ) {
            // Items compare their label to sort's value by exact string equality, so a value that
            // matches none of them marks no item.
            DropDownItem("Default",sort)
            DropDownItem("Date: latest",sort)
            DropDownItem("Date: oldest",sort)
        }
    }
}

@Composable
fun DropDownItem (text:String, selectedItem:MutableState<String>) {
    // Read here in composable scope because the Canvas draw lambda cannot look up MaterialTheme.
    val primaryColor = MaterialTheme.colorScheme.primary
    DropdownMenuItem(
        text = { Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier,
        ) {
            //circle icon
            if(selectedItem.value == text)
                // Only the item whose label equals the current value gets an 8dp dot; every other
                // item gets an 8dp spacer, so all labels start at the same horizontal position.
                Canvas(
                    modifier = Modifier
                        .size(8.dp)
                ) {
                    drawCircle(
                        color = primaryColor // Set your desired color
                    )
                }
            else
                Spacer(modifier = Modifier.size(8.dp))
            Spacer(modifier = Modifier.width(5.dp))
            Text(text = text)
        } },
        onClick = { selectedItem.value=text }
    )
}
