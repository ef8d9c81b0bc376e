/*
 * Renders the journey section of a column: the public wrapper opens a Column and builds a private
 * helper holding that ColumnScope and the state, then invokes it once. When the view model's
 * expanded flag is true, a spacer and, if no journey exists at all, a first-journey prompt animate
 * in. Below them, a horizontal row lists the first incomplete journey ahead of the completed ones.
 * Clicking any card stores that journey as the view model's selected journey.
 */
package com.mibenia.composetemplate.view.ui.navigation.screens.Journey

import androidx.compose.foundation.layout.Column
import com.mibenia.composetemplate.view.ui.components.LargeTitle
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.mibenia.composetemplate.model.Notion.Database.ViewModel.JourneyState
import com.mibenia.composetemplate.view.ui.Notion.Journey.JourneyCard
import com.mibenia.composetemplate.view.ui.components.VerticalSpacer

/**
 * Keeps the ColumnScope so that, inside with(columnScope), AnimatedVisibility resolves to its
 * ColumnScope overload and animates within the Column.
 */
private class JourneyScreenColumnContent(
    private val columnScope: ColumnScope,
    private val viewModel: JourneyScreenViewModel,
    private val journeyState: JourneyState,
    private val spacerHeight: Int,
    private val journeyRowState: LazyListState
) {
    @Composable
    operator fun invoke() {
        with(columnScope) {
            AnimatedVisibility(
                visible = viewModel.isExpanded.value
            ) {
                VerticalSpacer(spacerHeight)
                // Nested in the expanded section, so the prompt needs both the expanded flag and
                // the absence of any incomplete or completed journey.
                AnimatedVisibility(
                    visible = journeyState.firstIncompleteJourney == null && journeyState.completedJourneys.isEmpty()
                ) {
                    FirstJourney()
                }
            }
            VerticalSpacer(5)
            // The whole row, completed journeys included, stays hidden while no incomplete journey
            // exists.
            AnimatedVisibility(
                visible = journeyState.firstIncompleteJourney != null
            ) {
                LazyRow(
                    state = journeyRowState,
                ) {
                    // Keys are journey ids here and below; ids must be unique across both lists,
                    // since LazyRow rejects duplicate keys.
                    journeyState.firstIncompleteJourney?.let { firstIncompleteJourney ->
                        item(firstIncompleteJourney.id) {
                            JourneyCard(
                                firstIncompleteJourney,
                                Modifier
                                    .padding(16.dp)
                                    .clickable { viewModel.selectedJourney.value = firstIncompleteJourney }
                            )
                        }
                    }
                    items(journeyState.completedJourneys,
                        key = {
                            it.id
                        }) {
                        JourneyCard(
                            it,
                            Modifier
                                .padding(16.dp)
                                .clickable { viewModel.selectedJourney.value = it }
                        )
                    }
                }
            }
        }

    }

}

@Composable
fun journeyScreenSubjourneyContent(
    viewModel: JourneyScreenViewModel,
    journeyState: JourneyState,
    spacerHeight: Int,
    journeyRowState: LazyListState
) {
    // Passes the Column's receiver into the helper and calls it at once through invoke.
    Column { JourneyScreenColumnContent(this, viewModel, journeyState, spacerHeight, journeyRowState)() }
}

// Shown above the journeys before the first one is started.
@Composable
fun FirstJourney() {
    LargeTitle(text = "Start your first journey", modifier = Modifier.padding(16.dp))
}
