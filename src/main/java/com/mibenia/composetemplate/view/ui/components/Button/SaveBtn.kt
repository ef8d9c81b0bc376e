/*
 * Renders a full-width save button that, when clicked, looks up the current user and asks it to
 * update its profile from the edit form's view model. The context, navController and onError
 * arguments pass unchanged to updateProfile, which handles navigation and error reporting.
 */
package com.mibenia.composetemplate.view.ui.components.Button

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import com.mibenia.composetemplate.R
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.model.User.ViewModel.updateProfile
import com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel.EditProfileFormViewModel
import com.parse.ParseException

@Composable
fun SaveBtn(context: Context, viewModel: EditProfileFormViewModel, navController: NavController, onError: (e: ParseException) -> Unit,) {
    // The user lookup runs at click time rather than during composition, so it sees whoever is
    // current when the button is tapped; if there is no user, the click does nothing and onError
    // is not called.
    CustomButton(
        text = stringResource(R.string.edit_profile_save_btn) ,
        cornerRadius = 10.0,
        modifier = Modifier.fillMaxWidth(),
        onClick = {
            val user = UserViewModel.current()
            if (user != null) {
                user.updateProfile(
                    context = context,
                    viewModel = viewModel,
                    navController = navController,
                    onError = onError
                )
            }
        })
}
