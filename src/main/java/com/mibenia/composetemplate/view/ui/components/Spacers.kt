/*
 * Small composable helpers that turn plain integer sizes into dp and draw a Spacer or a bare
 * progress indicator, so callers write VerticalSpacer(16) rather than building the Modifier
 * themselves.
 */
package com.mibenia.composetemplate.view.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun HorizontalSpacer(width: Int) {
    // The Int is taken as dp, not pixels, so HorizontalSpacer(8) leaves an 8.dp gap at any screen
    // density.
    Spacer(Modifier.width(width.dp))
}

@Composable
fun VerticalSpacer(height: Int) {
    Spacer(Modifier.height(height.dp))
}

/** Room above a list's first row. */
@Composable
fun PaddedSpacer() {
    VerticalSpacer(16)
}

/** A bare spinner; Forms.LoadingIndicator(text) is the captioned row. */
@Composable
fun LoadingIndicator(modifier: Modifier = Modifier.size(28.dp)) {
    // A caller's modifier replaces the 28.dp default entirely, so a custom modifier has to set its
    // own size to keep one.
    CircularProgressIndicator(modifier = modifier)
}
