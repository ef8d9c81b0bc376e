/*
 * Renders the meeting screen as one fixed text label, with no layout or state of its own.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.ZoomMeeting

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

@Composable
fun ZoomMeeting(
    navController: NavController,
) {
    Text(text = "Zoom Meeting Screen")
}
