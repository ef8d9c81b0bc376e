/*
 * Stored composable lambda that draws the default List icon, with "List" as its accessibility
 * description.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.Journey

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val ComposableSingletonsJourneyScreenKt1: @Composable () -> Unit = {
    Icon(imageVector=Icons.Default.List, contentDescription="List")
}
