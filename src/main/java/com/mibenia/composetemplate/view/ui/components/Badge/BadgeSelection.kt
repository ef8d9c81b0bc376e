/*
 * Builds the empathy-badge picker for a user-actions modal about a comment. A column shows a
 * title, a prompt naming the comment's author, and a horizontally scrolling row with one BadgeView
 * for each entry of BadgeType.badgeList, each given the same modal view model.
 */
package com.mibenia.composetemplate.view.ui.components.Badge

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.mibenia.composetemplate.model.Badge.BadgeType
import com.mibenia.composetemplate.model.Comment.ViewModel.CommentViewModel
import com.mibenia.composetemplate.view.ui.components.TitleText
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel

@Composable
fun BadgeSelection(vm: ModalViewModel.UserActionsModalViewModel<CommentViewModel>) {

    // The two padding calls stack, giving 10dp on each side and 30dp below.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp)
            .padding(bottom = 30.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        //---- Title
        TitleText("Send an Empathy Badge")

        Spacer(modifier = Modifier.height(15.dp))

        // The username is read from the modal's target comment view model.
        Text("Remind @${vm.targetVM.username} that we're in this together:)")

        Spacer(modifier = Modifier.height(15.dp))

        //---- List of Badges
        LazyRow() {
            val badgeList = BadgeType.badgeList
            // Items are indexed by position, so an empty badge list yields an empty row.
            items(
                badgeList.size,
            ) { index ->
                val type = badgeList[index]
                // The same modal view model is passed unchanged to every badge.
                BadgeView(vm, type, Modifier.padding(horizontal = 8.dp))
            }
        }

    }

}
