/*
 * Builds a bottom-sheet picker of insurers. The search field feeds the InsurerListViewModel, and
 * rememberFilteredAndSortedInsurers recomputes the visible list off the main thread whenever the
 * search text or page list changes. The sheet calls onAppear once when it enters composition and
 * shows a spinner while loading is true. Each result is drawn as an InsurerCard tied to the
 * modal's view model. A SubJourneyViewModel extension opens the same sheet with its
 * insurerModalViewModel.
 */
package com.mibenia.composetemplate.view.ui.components.Journey.Components

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.mibenia.composetemplate.model.Notion.Database.ViewModel.InsurerListViewModel
import com.mibenia.composetemplate.model.Notion.Page.Insurer.Insurer
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.ViewModel.SubJourneyViewModel
import com.mibenia.composetemplate.view.ui.components.LargeTitle
import com.mibenia.composetemplate.view.ui.components.Modal.ReusableBottomSheet
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel
import com.mibenia.composetemplate.view.ui.components.SearchBar.SearchTextField
import com.mibenia.composetemplate.view.ui.components.VerticalSpacer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun rememberFilteredAndSortedInsurers(viewModel: InsurerListViewModel): List<Insurer> {
    val search by viewModel.search
    val pages = viewModel.pages
    // remember keeps one snapshot list across recompositions, so callers recompose whenever it is
    // refilled.
    val filteredAndSorted = remember { mutableStateListOf<Insurer>() }

    // A change to either key cancels the running computation and starts a new one, so a stale
    // result is never written.
    LaunchedEffect(search, pages) {
        withContext(Dispatchers.Default) {
            // sortedBy puts null names first and compares case-sensitively, so "Beta" sorts before
            // "alpha".
            val newList = if (search.isEmpty()) {
                // Sort alphabetically when no search query
                pages.sortedBy { it.insurerName }
            } else {
                pages.filter {
                    // Names that are null never match a non-empty search. Matching ignores case,
                    // so "ran" matches "Grant".
                    it.insurerName?.contains(search, ignoreCase = true) ?: false
                }
                    .sortedBy { it.insurerName }
            }

            // The list is refilled on the main thread, clearing it first so old results never mix
            // with new ones.
            withContext(Dispatchers.Main) {
                filteredAndSorted.clear()
                filteredAndSorted.addAll(newList)
            }
        }
    }

    return filteredAndSorted
}


@Composable
fun InsurerModal(viewModel: ModalViewModel.InsurerModalViewModel) {
    // The search text, loading flag and pages all come from this one shared instance, not from a
    // parameter.
    val insurerViewModel = InsurerListViewModel.shared

    val filteredInsurers = rememberFilteredAndSortedInsurers(insurerViewModel)

    // Remember the state of the bottom sheet
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)


    ReusableBottomSheet(
        modalViewModel = viewModel,
        sheetState = sheetState
    ) {


        Column(
            modifier = Modifier.padding(horizontal = 16.dp)
        ) {
            LargeTitle("Select Insurer")
            VerticalSpacer(8)
            Row(
                modifier = Modifier
                    .animateContentSize()
            ) {
                SearchTextField(
                    text = insurerViewModel.search,
                    placeholder = "Search Insurer",
                    modifier = Modifier.weight(1f),
                    onValueChange = {
                        insurerViewModel.debouncedSearch(insurerViewModel.search.value) {}
                    }
                )
                if (insurerViewModel.loading.value) {
                    CircularProgressIndicator(modifier = Modifier.size(30.dp))
                }
            }
            VerticalSpacer(20)
            LazyColumn {
                // Keying by id keeps each row's identity when the list is refilled. Duplicate ids
                // make LazyColumn throw.
                items(filteredInsurers, key = { it.id }) { insurer ->
                    InsurerCard(
                        insurerModel = insurer,
                        viewModel = viewModel
                    )
                }

            }
            Spacer(modifier = Modifier.weight(1f)) // Pushes content up
        }
    }

    // With the Unit key, this runs once each time the modal enters composition.
    LaunchedEffect(Unit) {
        insurerViewModel.onAppear(true)
    }
}

@Composable
fun SubJourneyViewModel.InsurerModal() {
    InsurerModal(insurerModalViewModel)
}

@Composable
@Preview
fun InsurerModalPreview() {
    val model = remember {
        ModalViewModel()
    }
    // The preview only creates a ModalViewModel and calls showSheet on it.
    LaunchedEffect(Unit) {
        model.showSheet()
    }
}
