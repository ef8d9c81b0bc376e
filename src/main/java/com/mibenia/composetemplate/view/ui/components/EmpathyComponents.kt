/*
 * Holds shared card and text building blocks. EmpathyCard wraps caller content in a rounded
 * Surface with a faint 2dp border and stacks it in a Column. EmpathyText gives text a 16dp inset,
 * and the preview shows one card with sample text.
 */
package com.mibenia.composetemplate.view.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

@Composable
fun EmpathyCard(
    modifier: Modifier = Modifier,
    fillMaxWidth: Boolean = true,
    content: @Composable () -> Unit
) {
    // When fillMaxWidth is false, the caller's modifier is used unchanged, so the card is only as
    // wide as its content.
    val cardModifier = if (fillMaxWidth) {
        modifier.fillMaxWidth()
    } else {
        modifier
    }
    // The 8dp vertical padding is added after the width choice, so it sits outside the border and
    // spaces stacked cards apart.
    Surface(
        modifier = cardModifier.padding(vertical = 8.dp),
        shape = RoundedCornerShape(16.dp),
        border = BorderStroke(2.dp, Color.LightGray.copy(alpha = 0.1f))
    ) {
        Column(
            modifier = Modifier
                .padding(1.dp)
        ) {
            content()
        }
    }
}
@Composable
fun EmpathyText(text: String, modifier: Modifier = Modifier) {
    // The caller's modifier comes first and the 16dp padding is added after it.
    Text(text = text, modifier = modifier.padding(16.dp))
}

@Preview
@Composable
fun EmpathyCardPreview() {
    EmpathyCard {
        Text("Test Card")
    }
}
