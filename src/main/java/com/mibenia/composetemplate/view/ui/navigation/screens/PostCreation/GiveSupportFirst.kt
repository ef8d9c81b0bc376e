package com.mibenia.composetemplate.view.ui.navigation.screens.PostCreation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.mibenia.composetemplate.view.ui.components.Forms.LoadingIndicator

/**
 * Padding comes after size, so the 8dp start inset is taken from inside the 20dp box, leaving 12dp
 * of width for the check icon.
 */
internal val successIcon: @Composable (AnimatedVisibilityScope.() -> Unit) = @Composable {
    Icon(
        imageVector = Icons.Filled.Check,
        contentDescription = "Success",
        modifier = Modifier
            .size(20.dp)
            .padding(
                start = 8.dp
            )
    )
}

internal val findingSupportIndicator: @Composable (ColumnScope.() -> Unit) = @Composable {
    LoadingIndicator(text = "Finding someone for you to give support to \uD83D\uDE0C")
}

/**
 * The padding is on the Card's own modifier, so the 30dp sits outside the card. The ColumnScope
 * indicator is passed directly as its content.
 */
internal val findingSupportCard: @Composable (AnimatedVisibilityScope.() -> Unit) = @Composable {
    Card(
        modifier = Modifier.padding(
            vertical = 30.dp
        ),
        content = findingSupportIndicator
    )
}
