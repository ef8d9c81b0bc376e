/*
 * Shows journey content inside a reusable modal bottom sheet and keeps a journey modal view
 * model's loading and expansion flags in step with the screen. JourneySheet hands the view model,
 * a sheet state, the height and the open flag to ReusableBottomSheet. It then runs two effects:
 * one watches the skeleton view model and its journey count to set isLoadingSkeleton and
 * isLoadingJourney, and one expands the sheet when shouldExpand becomes true. JourneyDisplayTitle
 * holds a local title string, fills it from the model's titleLabel, and draws it at one of three
 * sizes.
 */
package com.mibenia.composetemplate.view.ui.components.Journey.JourneySheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imeNestedScroll
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.Services.Analytics.logEvent
import com.mibenia.composetemplate.model.Notion.Page.Journey.JourneyModel
import com.mibenia.composetemplate.model.Notion.Page.Skeleton.ViewModel.SkeletonViewModel
import com.mibenia.composetemplate.model.Notion.Page.Skeleton.ViewModel.rememberSkeletonViewModel
import com.mibenia.composetemplate.view.ui.components.Journey.JourneyModalViewModel.JourneyModalViewModel
import com.mibenia.composetemplate.view.ui.components.Modal.ReusableBottomSheet
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel
import com.mibenia.composetemplate.view.ui.components.LargeTitle
import com.mibenia.composetemplate.view.ui.components.MediumTitle
import com.mibenia.composetemplate.view.ui.components.Bold

/**
 * Journey bottom sheet that stacks a header and a body at the bottom of the sheet,
 * updates the loading flags from the skeleton view model and expands the sheet on request.
 * @param modalViewModel the view model for the journey sheet
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun JourneySheet(
    modalViewModel: JourneyModalViewModel,
    sheetHeight : Float? = null,
    skipPartiallyExpanded: Boolean = false,
    state: SheetState? = null,
    isOpen: Boolean = false,
    header: @Composable () -> Unit = {},
    body: @Composable () -> Unit
) {
    val skeletonViewModel = rememberSkeletonViewModel()
    // A caller-supplied state is used as is; otherwise a remembered state is built from
    // skipPartiallyExpanded. This same object is the one the expand effect below drives.
    val sheetState = state ?: rememberModalBottomSheetState(skipPartiallyExpanded)
    ReusableBottomSheet(
        modalViewModel as ModalViewModel,
        sheetState,
        sheetHeight,
        isOpen
    ) {
        // Bottom arrangement keeps the header and body against the bottom edge, and the IME
        // modifiers keep them above the on-screen keyboard.
        Column(
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .fillMaxSize()
                .imePadding()
                .imeNestedScroll(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start
        ) {
            header()
            body()
        }
    }
    // Because the journey count is a key, the effect reruns when the count changes, such as from
    // null to 3. A change of contents that keeps the same size does not rerun it.
    LaunchedEffect(skeletonViewModel,skeletonViewModel?.authJourneys?.value?.count()) {
        skeletonViewModel?.let{
            // Any non-null skeleton view model clears this flag, even before journeys arrive.
            modalViewModel.isLoadingSkeleton.value = false
            println("JourneySheet: ${it.authJourneys!!.value}")
        }
        // The journey flag is only touched once authJourneys holds a value, and it is set to the
        // inverse of isJourneysLoaded().
        skeletonViewModel?.let{ it ->
            it.authJourneys?.value?.let{ v ->
                modalViewModel.isLoadingJourney.value = !it.isJourneysLoaded()
                println("JourneySheet: ${v.count()}")
            }
        }
    }
    // Reading the value here subscribes this composable to it, so a change restarts the effect
    // keyed on it.
    val shouldExpand = modalViewModel.shouldExpand.value
    LaunchedEffect(shouldExpand) {
        // A change to false restarts the effect but collapses nothing. expand() suspends until the
        // animation ends, so the event is logged after expansion.
        if (modalViewModel.shouldExpand.value) {
            sheetState.expand()
            SidekickAnalytics.shared.logEvent("journey_sheet_expanded")
        }
    }
}




@Composable
fun JourneyDisplayTitle( size: TitleSize = TitleSize.Medium, modifier: Modifier = Modifier, model: JourneyModel? ) {
    // Starts empty, so the title shows blank until the effect fills it.
    val mS = remember { mutableStateOf("") }
    when (size) {
        TitleSize.Large -> LargeTitle(mS.value, modifier = modifier)
        TitleSize.Medium -> MediumTitle(mS.value, modifier)
        TitleSize.Small -> Bold(mS.value, modifier)
    }
    // A null model keeps the previous title, and a null titleLabel becomes an empty string.
    LaunchedEffect(model) {
        model?.let {
            mS.value = it.titleLabel ?: ""
        }
    }
}
