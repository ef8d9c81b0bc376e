/*
 * Puts a "Save" action on the settings screen that copies the current user's message choices from
 * the view model onto its data object and saves that object in the background. A remembered
 * isSaving flag swaps the text for an empty 40dp surface while the save runs, and the save
 * callback clears it. Success leaves the screen through navController; failure stays on the screen
 * and shows a toast. Nothing is drawn when no current user exists.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.Settings.Sections

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.view.ui.navigation.popBackOnMainThread

@Composable
fun SaveButton(navController: NavController){
    // Remembered so the flag survives recomposition; flipping it makes this composable redraw as
    // either the placeholder or the text.
    val isSaving = remember { mutableStateOf(false) }
    val context = LocalContext.current
    val currentUser = UserViewModel.current()
    if(currentUser==null) return
    if(isSaving.value){
        Surface(modifier = Modifier.size(40.dp)) {  }
    }else{
        Text(text = "Save", modifier = Modifier
            .padding(end = 8.dp)
            .clickable {
                // Set first so the clickable text is swapped for the placeholder while this save
                // is pending.
                isSaving.value = true
                // Both the view model and its data get the changed flag, and both allow flags are
                // copied across, because only data is passed to saveInBackground.
                currentUser.changedMessageDefaultValue = true
                currentUser.data.changedMessageDefaultValue = true
                currentUser.data.allowMessagesFromEveryone =
                    currentUser.allowMessagesFromEveryone
                currentUser.data.allowMessagesFromFollowers =
                    currentUser.allowMessagesFromFollowers

                // The screen is left only after a successful save callback; the pop goes through a
                // main-thread helper because the callback's thread is not assumed.
                currentUser.data.saveInBackground { e ->
                    isSaving.value = false
                    if (e == null) {
                        navController.popBackOnMainThread()
                    } else {
                        Handler(Looper.getMainLooper()).post {
                            Toast.makeText(context, "Settings could not be saved", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            },
            color = MaterialTheme.colorScheme.primary,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
