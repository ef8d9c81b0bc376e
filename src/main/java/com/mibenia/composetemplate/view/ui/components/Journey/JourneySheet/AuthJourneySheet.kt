/*
 * Draws the auth journey sheet and keeps it open while no user is signed in. The sheet is composed
 * only while the auth modal's flag is clear, and AuthModal is drawn after it. An effect keyed on
 * the current user shows the model's sheet when the user is null and hides it otherwise.
 */
package com.mibenia.composetemplate.view.ui.components.Journey.JourneySheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.mibenia.composetemplate.model.Notion.Page.Journey.JourneyModel
import com.mibenia.composetemplate.view.ui.components.Journey.JourneyModalViewModel.JourneyModalViewModel
import com.mibenia.composetemplate.view.ui.components.Journey.JourneySheet.Components.AuthJourneyMessage
import com.mibenia.composetemplate.view.ui.components.Journey.JourneySheet.Components.rememberAuthJourney
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.AuthModal
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel
import com.mibenia.composetemplate.viewmodel.AppViewModel

@Composable
fun AuthJourneySheet(model: JourneyModalViewModel = JourneyModalViewModel.auth, header: @Composable () -> Unit = { JourneyModel.AuthJourneyMessage() }, content: @Composable () -> Unit = {}) {
    rememberAuthJourney()

    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = false,
        // Hiding is refused while the model still shows the sheet; other changes go through.
        confirmValueChange = { value ->
            value != SheetValue.Hidden || !model.showBottomSheet.value
        }
    )
    
    // While the auth modal's flag is set, the journey sheet leaves the composition entirely
    // instead of merely closing.
    if (!ModalViewModel.ModalType.auth.showBottomSheet.value) {
        JourneySheet (
            modalViewModel = model,
            state = sheetState,
            isOpen = false,
            header = {}
        ) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                header()
                // The weighted spacer takes the leftover height, so header stays at the top and
                // content sits at the bottom.
                Spacer(Modifier.weight(1f))
                content()
            }
        }
    }

    AuthModal()

    // Serves as the effect key, so the effect reruns whenever a recomposition sees a different
    // user.
    val currentUser = AppViewModel.shared.currentUser.value
    
    LaunchedEffect(currentUser) {
        if (AppViewModel.shared.currentUser.value == null) {
            // Setting the flag here also makes the sheet state refuse hiding, so a signed-out user
            // can't dismiss the sheet until a user appears and this hides it.
            model.showSheet()
        } else {
            model.hideSheet()
        }
    }
}
