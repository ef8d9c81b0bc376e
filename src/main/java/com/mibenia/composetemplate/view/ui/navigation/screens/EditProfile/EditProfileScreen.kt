/*
 * Builds the edit-profile screen from the shared form view model, with the form in a scrolling
 * list and a save area in the bottom bar. Observed LiveData values for the date picker and the
 * edited flag trigger recomposition. The bottom bar shows either the save button or, while a save
 * runs, a progress spinner. The model's onAppear is started once, when the list item first enters
 * composition.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.EditProfile

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.mibenia.composetemplate.view.ui.components.Button.SaveBtn
import com.mibenia.composetemplate.view.ui.components.Forms.formsViewModel.EditProfileFormViewModel
import com.mibenia.composetemplate.view.ui.components.MoneySaved.CurrencyPickerButton
import com.mibenia.composetemplate.view.ui.components.User.ProfileImage.ProfileImageBox
import com.mibenia.composetemplate.view.ui.components.User.ProfileImage.WhyYouStartedImageBox
import com.mibenia.composetemplate.view.ui.components.User.SoberDateUI.DatePickerModal
import com.mibenia.composetemplate.view.ui.components.User.SoberDateUI.SoberDateField
import com.mibenia.composetemplate.view.ui.components.keyboards.CustomTextField
import com.mibenia.composetemplate.view.ui.components.keyboards.KeyboardContainer
import com.parse.ParseException

/**
 * The model defaults to EditProfileFormViewModel.shared when the caller passes none.
 */
@Composable
fun EditProfileScreen(
    navController: NavController, model: EditProfileFormViewModel = EditProfileFormViewModel.shared
) {
    // observeAsState can yield null before the LiveData holds a value, so both observed values are
    // later compared with == true, which treats null as false.
    val isDatePickerVisible = model.isSoberDatePickerVisible.observeAsState().value
    val isEdited = model.isEdited.observeAsState().value
    val context = LocalContext.current
    Scaffold(bottomBar = {
        Column(
            modifier = Modifier.padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // All four checks must pass: the form is edited, bio and username are valid, and no
            // save is running. The daily spending field's validity is not checked here, so it
            // never hides the button.
            if (isEdited == true && model.bioKeyboardVM.isValid() && model.usernameKeyboardVM.isValid() && !model.saving) {
                // remember keyed on context keeps one error lambda across recompositions and
                // rebuilds it only if the context changes. On a ParseException it shows that
                // exception's localized message as a long Toast.
                val onError = remember(context) {
                    { errorMessage: ParseException ->
                        Toast.makeText(context, errorMessage.localizedMessage, Toast.LENGTH_LONG).show()
                    }
                }

                SaveBtn(context, model, navController, onError)
            }

            // Because the button requires !model.saving, a running save hides the button and shows
            // this spinner in its place.
            if (model.saving) {
                CircularProgressIndicator(
                    modifier = Modifier.width(40.dp),
                    color = MaterialTheme.colorScheme.secondary,
                    trackColor = MaterialTheme.colorScheme.surfaceVariant,
                )
            }
        }
    }) { paddingValues ->
        KeyboardContainer {
            Column(
                Modifier.padding(paddingValues), horizontalAlignment = Alignment.Start,
            ) {
                LazyColumn(Modifier
                    .padding(top = 15.dp)
                    .padding(horizontal = 15.dp)
                    .fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    // Every field sits in a single item, so the lazy list treats the whole form as
                    // one block.
                    item{
                        ProfileImageBox()
                        Spacer(Modifier.height(30.dp))

                        CustomTextField(model.usernameKeyboardVM)
                        Spacer(Modifier.height(20.dp))

                        SoberDateField()
                        Spacer(Modifier.height(35.dp))

                        CustomTextField(model.dailySpendingVM)
                        Spacer(Modifier.height(15.dp))

                        Card { Text("The default spending amount is 15 Euro a day") }
                        Spacer(Modifier.height(15.dp))

                        CurrencyPickerButton()
                        Spacer(Modifier.height(35.dp))

                        WhyYouStartedImageBox()
                        Spacer(Modifier.height(35.dp))

                        CustomTextField(model.bioKeyboardVM)
                        Spacer(Modifier.height(35.dp))

                        // The date picker modal is composed only while the observed visibility
                        // flag is true.
                        if (isDatePickerVisible == true) {
                            DatePickerModal(model, false)
                        }

                        // With the Unit key, onAppear runs when this item enters composition, not
                        // on later recompositions. It runs again only if the item leaves
                        // composition and comes back.
                        LaunchedEffect(Unit) {
                            model.onAppear()
                        }

                    }
                }


            }
        }
    }
}
