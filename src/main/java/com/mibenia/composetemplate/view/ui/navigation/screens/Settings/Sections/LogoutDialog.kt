/*
 * Shows a logout confirmation dialog from the sheets info library, opened by a flag that
 * LogoutDeleteSection owns. Every exit path writes false to that shared flag: the close request,
 * the positive button and the negative button. Clearing the flag is what stops the caller
 * composing this dialog.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.Settings.Sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.mibenia.composetemplate.R
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.model.User.ViewModel.logOut
import com.maxkeppeker.sheets.core.models.base.ButtonStyle
import com.maxkeppeker.sheets.core.models.base.SelectionButton
import com.maxkeppeker.sheets.core.models.base.UseCaseState
import com.maxkeppeker.sheets.core.models.base.rememberUseCaseState
import com.maxkeppeler.sheets.info.InfoDialog
import com.maxkeppeler.sheets.info.models.InfoBody
import com.maxkeppeler.sheets.info.models.InfoSelection

@Composable
fun LogoutDialog(isLogoutDialogOpen: MutableState<Boolean>,navController: NavController) {
    // Starts visible because the caller composes this only while the flag is true. A close request
    // from the dialog state clears the shared flag.
    val state = rememberUseCaseState(visible = true, onCloseRequest = {
        isLogoutDialogOpen.value = false
    })
    InfoDialog(
        state = state,
        selection = InfoSelection(
            positiveButton = SelectionButton(
                textRes = R.string.logout,
                type = ButtonStyle.TEXT
            ), onPositiveClick = {
                val userViewModel = UserViewModel.current()
                userViewModel?.logOut(navController)
                isLogoutDialogOpen.value = false
            }, onNegativeClick = {
                isLogoutDialogOpen.value = false
            },
        ),
        body = InfoBody.Default("Are you sure you want to log out?", postBody = {})
    )
}
