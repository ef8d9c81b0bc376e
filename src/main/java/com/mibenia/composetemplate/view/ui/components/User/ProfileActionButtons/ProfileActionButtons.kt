/*
 * Picks the action buttons for a user profile: ActionBtn compares the shown model's id with the
 * current user's id and renders either an edit button or a follow-and-message row. In that row
 * both buttons share the width equally. When messaging is not allowed, the message button is
 * dimmed and a full-width card appears beneath the row.
 */
package com.mibenia.composetemplate.view.ui.components.User.ProfileActionButtons

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.view.ui.components.User.FollowUI.FollowBtn

@Composable
fun ActionBtn(navController: NavController, model: UserViewModel? = null) {

    // Safe calls turn a null model or null current user into a null id, so the edit branch is also
    // taken when both sides are null.
    if (model?.id == UserViewModel.current()?.id) {

        EditProfileBtn(navController)

    } else {

        FollowAndMessageBtn(navController, model)

    }

}

@Composable
fun FollowAndMessageBtn(navController: NavController, model: UserViewModel? = null) {


    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            // Both buttons get weight(1f), so they split the row's width evenly.
            FollowBtn(
                model = model,
                modifier = Modifier
                    .padding(horizontal = 5.dp)
                    .weight(1f)
            )


            // Dimmed when the user does not accept messages
            MessageBtn(
                modifier = Modifier
                    .padding(horizontal = 5.dp)
                    .alpha(if (model?.allowMessages() == true) 1f else 0.5f)
                    .weight(1f),
                navController,
                model
            )

        }

        // This is the same test as the dimming, so a null model also shows the card under a dimmed
        // message button.
        if (model?.allowMessages() != true) {
            Card(modifier = Modifier
                .fillMaxWidth()
                .padding(5.dp)) {
                lambda1()
            }
        }

    }

}
