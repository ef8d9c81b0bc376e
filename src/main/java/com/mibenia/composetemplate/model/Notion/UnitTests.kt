/*
 * Builds Compose screens around Notion-backed view models: a debug view that dumps one unlock
 * page's fields, a qualifier card, journey database lists and a resource list. Each screen reads
 * view model state during composition and starts its loading in a LaunchedEffect, so the first
 * frame shows empty or placeholder content and later frames show the loaded data.
 * JourneyDatabaseList renders one JourneysListPreview per journey database, and each preview loads
 * its own pages. ResourcesList also composes InstructionsSheet, which reads the unlock stored on
 * the shared instructions modal and chooses a web, video or text viewer for it.
 */
package com.mibenia.composetemplate.model.Notion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController

import com.mibenia.composetemplate.model.Notion.Database.ViewModel.DatabaseViewModel
import com.mibenia.composetemplate.model.Notion.Page.PageViewModel
import com.mibenia.composetemplate.model.Notion.Page.Qualifier.QualifierModel
import com.mibenia.composetemplate.model.User.ViewModel.UserViewModel
import com.mibenia.composetemplate.model.User.ViewModel.current
import com.mibenia.composetemplate.utility.SafePrint
import com.mibenia.composetemplate.view.ui.Notion.Components.FullVideoPlayer
import com.mibenia.composetemplate.view.ui.Notion.Components.Instructions
import com.mibenia.composetemplate.view.ui.Notion.Journey.JourneyCard
import com.mibenia.composetemplate.view.ui.Notion.Resources.VideoResourceList
import com.mibenia.composetemplate.view.ui.components.LargeTitle
import com.mibenia.composetemplate.view.ui.components.VerticalSpacer
import com.mibenia.composetemplate.view.ui.components.Modal.ModalViewModel.ModalViewModel
import com.mibenia.composetemplate.view.ui.components.Modal.ReusableBottomSheet
import com.mibenia.composetemplate.view.ui.navigation.screens.Settings.Sections.WebViewScreen

@Composable
fun NotionUnitTests(
    pageViewModel: PageViewModel.Type.UnlockViewModel
){
    // The collected value stays null until fetchDefaultPage delivers a page, so every field below
    // falls back to "No data" or renders nothing.
    val unlock by pageViewModel.defaultPage.collectAsState()
    Column(Modifier.fillMaxWidth().fillMaxHeight()) {
        Text("Notion Unit Tests")
        Text(unlock?.bodyCodingName ?: "No data")
        unlock?.tags?.forEach {
            Text(it)
        }
        Text(unlock?.title ?: "No data")
        Text(unlock?.instructions ?: "No data")
        Text(unlock?.resourceUrl ?: "No data")
        unlock?.relatedJourneys?.forEach {
            Text(it!!)
        }
    }
    // The Unit key runs the fetch once each time this screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit){
        pageViewModel.fetchDefaultPage()
    }

}

@Composable
fun MyQualifiersRow(
    qualifierModel: QualifierModel,
) {
    Card {
        Row(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),

            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            qualifierModel.icon?.let { Text(it) }
        Column {
            Text(qualifierModel.name ?: "")
            Text(qualifierModel.value ?: "")
        }
        }

    }
    LaunchedEffect(Unit) {
        }
}

@Composable
fun JourneyDatabaseList(){
    LazyColumn(){
        // The journey lists appear only when the current user has at least one qualifier page; a
        // missing user, qualifier list or page list counts as zero.
        if((UserViewModel.current()?.qualifierList?.pages?.size ?: 0) > 0){
            item {
                VerticalSpacer(height = 20)
            }
            // The list gets one preview per journey database in the shared all collection, each
            // with its own title and row.
            items(DatabaseViewModel.Type.JourneyDatabase.all){
                JourneysListPreview(it)
            }
        }

    }
    // The key is the qualifier list object itself, so the check runs again only when the user's
    // list is swapped for a different instance.
    LaunchedEffect(UserViewModel.current()?.qualifierList ){
        UserViewModel.current()?.qualifierList?.checkQualifiersForUser(){
            println("updated qualifiers in launched effect")
        }
    }
    // This is keyed on the qualifier count, so it logs only when that count changes, including a
    // change from null to a number.
    LaunchedEffect(UserViewModel.current()?.qualifierList?.userQualifiers?.value?.size ){
        SafePrint("updated qualifiers in launched effect "+ UserViewModel.current()?.qualifierList?.userQualifiers?.value?.size)
    }

}

@Composable
fun JourneysListPreview(
    viewModel: DatabaseViewModel.Type.JourneyDatabase,
    navController: NavController = rememberNavController()
){
    Column(
        Modifier
            .padding(8.dp)
            .fillMaxSize()
    ) {
        LargeTitle(text = viewModel.queryName)
        VerticalSpacer(height = 20)
        LazyRow(modifier = Modifier.fillMaxSize()){
            // Keying items by page id keeps each card's composition state attached to the same
            // journey when pages are reordered or inserted.
            items(viewModel.pages, key = {it.id}){
                journey -> JourneyCard(journey = journey)
            }
        }

        // This is placed inside the Column, so each database preview starts its own onAppear once
        // when that preview enters composition.
        LaunchedEffect(Unit) {
            viewModel.onAppear()
        }
    }
}

@Composable
fun ResourcesList(
    viewModel: DatabaseViewModel.Type.Unlocks = DatabaseViewModel.Type.Unlocks.shared,
    navController: NavController,
    header: @Composable () -> Unit = {}
){

    LazyColumn(modifier = Modifier
        .fillMaxWidth()
        .padding(8.dp)
        .fillMaxHeight()) {
        // The header slot comes first and scrolls with the list; its default is empty.
        item {
            header()
        }
        item {
            VerticalSpacer(height = 20)
        }
        item {
            VerticalSpacer(height = 20)
        }
        item {
            VerticalSpacer(height = 20)
        }
        item {
            LargeTitle(
                text = "Listens",
                modifier = Modifier.padding(top = 20.dp)
            )
            VideoResourceList(
                    unlocks = viewModel
            )
        }

    }
    // The sheet is composed next to the list, so a tapped resource can open it over this screen.
    InstructionsSheet(navController)
    // Each new pages value restarts this effect, which logs the current count and queries the
    // pages again.
    LaunchedEffect(viewModel.pages){
        println("updated unlocks in launched effect, count is ${viewModel.pages.size}")
        viewModel.getPagesForQuery(){
            println("updated unlocks in launched effect")
        }
    }
}

/** The sheet a tapped resource (unlock) opens, for the screens that list resources (here and Home). */
@Composable
fun InstructionsSheet(navController: NavController) {
    val modalViewModel = ModalViewModel.ModalType.instructions
    // Passing true skips the partially expanded state, so the sheet opens fully expanded.
    val modalInnerState = rememberModalBottomSheetState(true)
    ReusableBottomSheet(modalViewModel = modalViewModel, sheetState = modalInnerState) {
        // While the modal holds no unlock, the sheet content is empty.
        modalViewModel.unlock.value?.let {unlock ->
            when{
                unlock.isWeb() -> {
                    unlock.resourceUrl?.let { WebViewScreen(url = it) }
                }
                unlock.isYoutube() -> {
                    FullVideoPlayer(unlockModel = unlock, navController = navController)
                }
                else -> {
                    Instructions(unlockModel = unlock)
                }
            }
        }

    }
}
