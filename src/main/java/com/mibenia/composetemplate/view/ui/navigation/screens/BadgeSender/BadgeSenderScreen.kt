/*
 * Shows a scrolling list of the users who sent one badge type. On first composition it asks the
 * view model to load senders for that type, then reads the view model's sender list for the same
 * type and draws a user cell for each entry.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.BadgeSender

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.mibenia.composetemplate.model.Badge.BadgeType
import com.mibenia.composetemplate.model.Comment.ViewModel.CommentViewModel
import com.mibenia.composetemplate.model.Comment.ViewModel.badgeSenderOnAppear
import com.mibenia.composetemplate.model.Comment.ViewModel.getBadgeSenderList
import com.mibenia.composetemplate.view.ui.components.User.UserCell.UserCell

import unnamed.rememberUserViewModel

@Composable
fun BadgeSenderScreen (navController : NavController,
                       commentViewModel: CommentViewModel,
                       badgeType:BadgeType
){
    //Called when the view is first created.
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once while the screen stays in composition, so a new badgeType
        // passed on recomposition does not trigger another load.
        commentViewModel.badgeSenderOnAppear(badgeType)
    }

    LazyColumn(modifier = Modifier
        .fillMaxWidth()
        .padding(10.dp)
    ) {
        val list = commentViewModel.getBadgeSenderList(badgeType).list
        items(list) { badge ->
            val from = badge.from
            // Entries with a null sender are skipped and draw no row, so fewer rows than list
            // entries can appear.
            from?.let {
                UserCell(
                    it.rememberUserViewModel(),
                    navController, true,
                    modifier = Modifier
                        .padding(vertical = 5.dp)
                )
            }

        }
    }
}
