/*
 * Shows the action step of a journey as a bottom sheet. The sheet has a title header and a body
 * that carries the sub-journey's owner message. An insurer modal and a post-creation modal are
 * composed beside it. Whenever the view model's subJourneyModel changes, an effect looks at its
 * tags and starts the journey action on an IO coroutine. A post made in the post modal is handed
 * to the sub-journey's view model as the finished step, and then that modal's sheet is hidden.
 * Every piece reads the same ActionJourneyModalViewModel.
 */
package com.mibenia.composetemplate.view.ui.components.Journey.JourneySheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imeNestedScroll
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.mibenia.composetemplate.model.Notion.Page.Journey.JourneyInput
import com.mibenia.composetemplate.view.ui.components.Journey.Components.InsurerModal
import com.mibenia.composetemplate.view.ui.components.Journey.JourneyModalViewModel.ActionJourneyModalViewModel
import com.mibenia.composetemplate.view.ui.components.Journey.JourneySheet.Components.JourneyOwnerMessage
import com.mibenia.composetemplate.view.ui.components.Modal.ReusableBottomSheet
import com.mibenia.composetemplate.view.ui.navigation.screens.PostCreation.CreatePostScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun JourneyActionSheet(
    viewModel: ActionJourneyModalViewModel = ActionJourneyModalViewModel.default,
    navController: NavController,

    topContent: @Composable () -> Unit = { },
    bottomContent: @Composable () -> Unit = {}
) {
    val coroutineScope = rememberCoroutineScope()
    val autoFocusTextField = remember { mutableStateOf(false) }

    // The effect is keyed on subJourneyModel, so each new model value runs it again and launches
    // the journey action again. A null model skips the tag check but still launches the action.
    LaunchedEffect(viewModel.subJourneyModel) {
        run {
            val tags = viewModel.subJourneyModel?.tags
            if (tags != null) {
                // Only a tag equal to "TextField" raises the flag. Nothing here sets it back to
                // false, so once raised it stays true for later sub-journeys while this composable
                // is remembered.
                if (tags.map { it }.contains("TextField")) {
                    autoFocusTextField.value = true //Set this to false if you don't want text field autofocused again
                }
            }

            // The launch uses the remembered composable scope, not the effect's own scope. A
            // restart of the effect therefore does not cancel an action already running; it is
            // cancelled only when JourneyActionSheet leaves composition.
            coroutineScope.launch(Dispatchers.IO) {
                viewModel.launchJourneyAction()
            }
        }
    }
    JourneySheet(modalViewModel = viewModel, sheetHeight =  600f, header =  {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            JourneyDisplayTitle(
                model = viewModel.subJourneyModel
            )
        }
    }) {
        JourneyActionContent(viewModel)
    }
    //INSURER MODALS
    viewModel.subJourneyModel?.viewModelForSubJourney()?.let { it.InsurerModal() }
    PostModal(viewModel,navController)
}

@Composable
private fun JourneyActionContent(
    viewModel: ActionJourneyModalViewModel
) {
    // imePadding keeps the content above the soft keyboard, and imeNestedScroll lets nested
    // scrolling drive the keyboard's show and hide.
    Column(
        modifier = Modifier
            .padding(vertical = 8.dp)
            .fillMaxSize()
            .imePadding()
            .imeNestedScroll(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start

    ) {

        Spacer(modifier = Modifier)
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {

            // With no sub-journey model, the inner column renders nothing.
            viewModel.subJourneyModel?.let {
                JourneyOwnerMessage(
                    JourneyInput.SubJourney(
                        it
                    )
                )
            }

        }

    }
}

@Composable
fun PostModal(
    viewModel: ActionJourneyModalViewModel,
    navController: NavController
) {

    // skipPartiallyExpanded = true makes the post sheet open straight to full height instead of
    // stopping at a half-expanded state.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true
    )
    ReusableBottomSheet(
        modalViewModel = viewModel.postModalViewModel,
        sheetState = sheetState
    ) {
        // Scaffold supplies its inset padding, which postModalContent applies to the Box that
        // wraps the composer.
        Scaffold { paddingValues ->
            postModalContent(navController, viewModel)(paddingValues)
        }
    }
}

/** The journey's write-a-post step: the post composer; the new post completes the step. */
fun postModalContent(
    navController: NavController,
    viewModel: ActionJourneyModalViewModel
): @Composable (PaddingValues) -> Unit = { paddingValues ->
    Box(Modifier.padding(paddingValues)) {
        // The step is reported before the sheet is hidden. If the sub-journey or its view model is
        // null, the post is not recorded anywhere, yet the sheet still closes.
        CreatePostScreen(navController) { post ->
            viewModel.subJourneyModel?.viewModelForSubJourney()?.onJourneyStepCompleted(post = post)
            viewModel.postModalViewModel.hideSheet()
        }
    }
}
