/*
 * Shows a bottom sheet of avatars for two groups of users, a first-generation recipient list and a
 * second-generation one, each with a caption giving its head count and combined days from
 * daysForUsers. ButterflyModal puts ButterflyContent inside ReusableBottomSheet, whose visibility
 * goes through the shared ButterflyModalViewModel, and calls onAppear once. ButterflyContent gets
 * both lists from rememberUniqueRecipients, which reads the view model's two state holders and
 * refetches them whenever the view model's list changes size. It draws a MemberGrid for each list,
 * then updates the combined days and lastSeenCount.
 */
package com.mibenia.composetemplate.view.ui.components.Butterfly

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.mibenia.composetemplate.model.Butterfly.ViewModel.ButterflyViewModel
import com.mibenia.composetemplate.model.Butterfly.ViewModel.daysForUsers
import com.mibenia.composetemplate.model.Butterfly.ViewModel.setCombinedDays
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.model.User.generateProfilePictureForUser
import com.mibenia.composetemplate.view.ui.components.Button.CustomButton
import com.mibenia.composetemplate.view.ui.components.Caption
import com.mibenia.composetemplate.view.ui.components.LargeTitle
import com.mibenia.composetemplate.view.ui.components.Modal.ReusableBottomSheet
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ButterflyModalViewModel
import com.mibenia.composetemplate.view.ui.components.VerticalSpacer

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ButterflyModal(viewModel: ButterflyViewModel) {
    val sheetState = rememberModalBottomSheetState()
    // Opening and closing go through ButterflyModalViewModel.shared, so any caller of showSheet on
    // that object, such as the preview button, controls this sheet.
    ReusableBottomSheet(ButterflyModalViewModel.shared, sheetState) {
        ButterflyContent(viewModel)
    }
    // The Unit key runs onAppear once each time the modal enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.onAppear()
    }
}

@Composable
fun ButterflyViewModel.rememberUniqueRecipients(): Pair<List<User>, List<User>> {
    val recipients = recipients.collectAsState()
    val secondGenRecipients = secondGenRecipients.collectAsState()
    val size = list.size
    // Keyed on the list size, so both lists are fetched on first composition and again whenever
    // the size changes, for example from 4 to 5.
    LaunchedEffect(size) {
        fetchRecipients()
        fetchSecondGenList()
    }
    // First-generation recipients drop missing users
    return recipients.value.filterNotNull() to secondGenRecipients.value
}

@Composable
fun ButterflyContent(viewModel: ButterflyViewModel) {
    val recipients = viewModel.rememberUniqueRecipients()
    Column(modifier = Modifier.padding(16.dp)) {
        LargeTitle("Your Recovery Has A Butterfly Effect",
            modifier = Modifier.padding(vertical = 8.dp)
        )
        VerticalSpacer(8)

        // First gen grid
        MemberGrid(viewModel, recipients.first, true)
        VerticalSpacer(8)

        // Second gen grid
        MemberGrid(viewModel, recipients.second, false)
    }

    // Combine days
    LaunchedEffect(viewModel.list.size, recipients) {
        viewModel.setCombinedDays()
        // Stores the first-generation head count, for example 3 when three users are shown in the
        // first grid.
        viewModel.lastSeenCount.value = recipients.first.size
    }
}

@Composable
private fun MemberGrid(model: ButterflyViewModel, recipients: List<User>, init: Boolean) {
    // The flag picks the wording: true gives the first-generation sentence, false the
    // second-generation one that follows it.
    val description: String
    if (init) {
        // With three recipients this reads "You supported 3 people this week" followed by their
        // total days.
        description = "You supported ${recipients.size} people this week, who have a combined total of ${recipients.daysForUsers()} days of sobriety."
    } else {
        description = "Which led to them supporting ${recipients.size} more people this week, who have a combined total of ${recipients.daysForUsers()} days of sobriety."
    }

    Card {
        Column {
            Caption(
                description,
                modifier = Modifier.padding(8.dp)
            )
        }
    }

    LazyVerticalGrid(
        columns = GridCells.Adaptive(minSize = 50.dp),
        modifier = Modifier.padding(vertical = 8.dp)
    ) {
        items(recipients, key = { it.objectId ?: "" }) {
            // The current user is always shown; others only when their data is loaded
            val it2 = if (it.objectId == User.current()?.objectId) it else (if (it.keySet().isEmpty()) {null} else {it})
            // A user filtered out above, or one whose picture call returns null, gets no avatar
            // box.
            val profilePicture = it2?.generateProfilePictureForUser()
            if (profilePicture != null) {
                Box(
                    modifier = Modifier
                        .size(50.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.surfaceDim)
                ) {
                    AsyncImage(
                        model = profilePicture,
                        contentDescription = "profile picture",
                        modifier = Modifier
                            .clip(CircleShape)
                            .size(50.dp),
                        contentScale = ContentScale.Crop
                    )
                }
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun ButterflyModalPreview() {
    // With no current user the preview returns early and renders nothing.
    val user = User.current() ?: return
    val mockViewModel = ButterflyViewModel(user)

    Column {
        // Button to show the modal
        CustomButton(
            text = "Show Modal",
            onClick = {
                ButterflyModalViewModel.shared.showSheet()
            },
        )
    }

    // The modal component
    ButterflyModal(viewModel = mockViewModel)
}
