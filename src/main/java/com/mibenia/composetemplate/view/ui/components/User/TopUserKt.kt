/*
 * Shows a padded column that fills its parent, with a fixed greeting above a lazy list of
 * usernames read from the view model's list. The model defaults to the shared TopUserViewModel
 * instance, so every caller that omits it uses the same one. The first composition shows whatever
 * the list holds before loadList is called.
 */
package com.mibenia.composetemplate.view.ui.components.User

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.mibenia.composetemplate.view.ui.components.User.ViewModel.TopUserViewModel
import com.mibenia.composetemplate.view.ui.theme.AppTheme

@Composable
fun TopUsers(model: TopUserViewModel = TopUserViewModel.shared,
             modifier: Modifier = Modifier ) {
    Column(modifier = modifier
        .padding(16.dp)
        .fillMaxHeight()
        .fillMaxWidth()
        ,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,

        ) {
        Text("hello alex morgan")
        LazyColumn() {
            // Each user gets its own lazy item, and a null username is shown as "unknown".
            model.list.forEach { user ->
                item {
                    Text(user.username ?: "unknown")
                }
            }
        }
    }
    // Load the user list once when this composable enters the composition
    LaunchedEffect(Unit) {
        model.loadList()
    }
}

@Preview(showBackground = true)
@Composable
fun DefaultPreview() {
    AppTheme {
        // No model is passed, so the preview uses the shared view model instance too.
        TopUsers()
    }
}
