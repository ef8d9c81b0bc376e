/*
 * Shows an optional user bio as medium body text with 10 dp of space below it, and draws nothing
 * when the bio is null or empty.
 */
package com.mibenia.composetemplate.view.ui.components.User.UserInfoText

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun BioText(text: String?) {
    if (!text.isNullOrEmpty()) {
        Text(
            text = text,
            modifier = Modifier.padding(bottom = 10.dp),
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
