/*
 * Draws one tappable row in a bottom sheet from a UserActionViewModel, showing its icon and label
 * side by side and calling its onClick when the row is tapped.
 */
package com.mibenia.composetemplate.view.ui.components.User.UserActions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun <T> BottomSheetCell(model: UserActionViewModel<T>) {
    // Padding comes before clickable in the chain, so the 15dp of vertical space sits outside the
    // tap area.
    Row(
        modifier = Modifier
            .padding(horizontal = 0.dp, vertical = 15.dp)
            .clickable { model.onClick() },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // A null icon falls back to the Edit icon. The content description stays "Edit" whichever
        // icon is shown.
        Icon(
            imageVector = model.icon ?: Icons.Default.Edit,
            contentDescription = "Edit"
        )
        // A null text shows "Edit", which matches the fallback icon.
        Text(
            text = model.text ?: "Edit",
            modifier = Modifier.padding(start = 8.dp)
        )
    }
}
