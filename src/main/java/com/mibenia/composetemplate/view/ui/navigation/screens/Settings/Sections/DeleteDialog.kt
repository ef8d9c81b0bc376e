/*
 * Shows a confirmation dialog for deleting the current user's account, with a reason field that
 * must be non-empty before Delete is enabled. Pressing Delete sets a local processing flag and
 * calls deleteAccount on CurrentUserViewModel.current() with the reason and the nav controller.
 * While the flag is set, a spinner replaces Delete and Cancel is hidden. The callback clears the
 * flag and closes the dialog by writing false to the caller's open state.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.Settings.Sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.mibenia.composetemplate.model.User.ViewModel.CurrentUserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.deleteAccount

/**
 * The caller owns isDeleteDialogOpen, and every close path here sets it to false rather than
 * hiding anything locally.
 */
@Composable
fun DeleteDialog(
    isDeleteDialogOpen: MutableState<Boolean>,
    navController: NavController
) {
    // Both values are remembered, so they survive recomposition but reset when the dialog leaves
    // composition; reopening starts with an empty reason and no spinner.
    var reason by remember { mutableStateOf("") }
    val isProcessing = remember {
        mutableStateOf(false)
    }
    // The confirm and dismiss slots both read isProcessing, so setting it to true recomposes both
    // at once.
    AlertDialog(
        onDismissRequest = {
            isDeleteDialogOpen.value = false
        },
        confirmButton = {
            if (isProcessing.value)
                CircularProgressIndicator(modifier = Modifier.size(40.dp))
            else
                Button(
                    onClick = {
                        // Process delete
                        isProcessing.value = true
                        CurrentUserViewModel.current()
                            ?.let { user ->
                                user.deleteAccount(
                                    reason = reason,
                                    navController = navController,
                                    callback = {
                                        isProcessing.value = false
                                        isDeleteDialogOpen.value = false
                                    }
                                )
                            }
                    },
                    enabled = reason.isNotEmpty()
                ) {
                    Text("Delete")
                }

        },
        dismissButton = {
            if (!isProcessing.value)
                Button(
                    onClick = {
                        // Do not process delete
                        isDeleteDialogOpen.value = false
                    }
                ) {
                    Text("Cancel")
                }
        },
        title = {
            Text(
                "Are you sure ?",
                modifier = Modifier.padding(10.dp),
                fontFamily = FontFamily.Monospace
            )
        },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    "You're welcome back at any time",
                    modifier = Modifier.padding(10.dp)
                )
                // Each keystroke writes into reason, which drives both the Delete button's enabled
                // flag and the hint below.
                TextField(
                    value = reason,
                    onValueChange = { reason = it },
                    label = { Text("Reason for leaving") }
                )
                // The hint shows only while reason is empty; typing one character hides it and
                // enables Delete, and a reason of only spaces also counts as non-empty.
                if (reason.isEmpty()) {
                    Text(
                        "We'd like to know why you're leaving us.",
                        modifier = Modifier.padding(10.dp),
                        color = Color.Red
                    )
                }
            }
        }
    )
}
