/*
 * Wraps screen content in a Scaffold whose top app bar can show a back arrow, the caller's actions
 * and one extra icon action.
 */
package com.mibenia.composetemplate.view.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

@Composable
fun CustomTopAppBar(
    title: @Composable () -> Unit = {},
    navigateBack: Boolean = false,
    navigationAction: () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
    topBarAction: (() -> Unit)? = null,
    topBarActionIcon: ImageVector? = null,
    content: @Composable (PaddingValues) -> Unit = {}
) {
    // Content sits in a Box that is already padded by innerPadding, and the same padding values
    // are also passed to content.
    Scaffold(
        topBar = {
            TopAppBar(
                title = title,
                navigationIcon = {
                    if (navigateBack) {
                        // This button is shown only when navigateBack is true, and the default
                        // navigationAction does nothing.
                        IconButton(onClick = navigationAction) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                        }
                    }
                },
                actions = {
                    actions()
                    if (topBarAction != null && topBarActionIcon != null) {
                        // The extra action needs both a handler and an icon; if either is null,
                        // nothing is drawn after the caller's actions.
                        IconButton(onClick = topBarAction) {
                            Icon(topBarActionIcon, contentDescription = null)
                        }
                    }
                }
            )
        }
    ) { innerPadding ->
        Box(Modifier.padding(innerPadding)) { content(innerPadding) }
    }
}
