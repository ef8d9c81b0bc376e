/*
 * Draws a bordered settings group with two tappable rows, one to log out and one to delete the
 * account. Tapping a row only sets a remembered Boolean flag to true. On the next recomposition
 * the matching dialog appears, and it gets that same MutableState so it can write false and hide
 * itself.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.Settings.Sections

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.mibenia.composetemplate.view.ui.components.Caption

@Composable
fun LogoutDeleteSection(navController: NavController) {

    // Remembered across recompositions, so a dialog stays open until something writes false; both
    // flags start false on first composition.
    val isLogoutDialogOpen = remember { mutableStateOf(false) }
    val isDeleteDialogOpen = remember { mutableStateOf(false) }
    Column(
        modifier = Modifier.border(1.dp, Color.Gray, RoundedCornerShape(10.dp)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Padding comes before clickable, so the 15 by 20 dp inset around the label falls outside
        // the touch target.
        Row(modifier = Modifier
            .padding(horizontal = 15.dp, vertical = 20.dp)
            .clickable {
                isLogoutDialogOpen.value = true
            }, verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start

        ) {
            Caption(
                text = "Log out",
                fontSize = 18f,
            )
            // Takes whatever width is left after the label, so the label stays at the start of the
            // row.
            Spacer(modifier = Modifier.weight(1f))
        }
        Divider(modifier = Modifier.padding(vertical = 3.dp))
        Row(modifier = Modifier
            .padding(horizontal = 15.dp, vertical = 20.dp)
            .clickable {
                isDeleteDialogOpen.value = true
            }, verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start

        ) {
            Text(
                text = "Delete Account", color = Color.Red, fontSize = 18.sp
            )
            Spacer(modifier = Modifier.weight(1f))
        }
    }

    // The dialogs sit after the Column, not inside it. Each is composed only while its flag is
    // true, so writing false removes it.
    if (isLogoutDialogOpen.value) {
        LogoutDialog(isLogoutDialogOpen, navController)
    }

    if (isDeleteDialogOpen.value) {
        // Gets the same shared flag and NavController pattern as the logout dialog.
        DeleteDialog(isDeleteDialogOpen,navController)
    }

}
