/*
 * Compose helper that keeps a JourneyViewModel for a JourneyModel across recompositions, plus a
 * mapping from each JourneyType to its JourneyDatabase.
 */
package com.mibenia.composetemplate.model.Notion.Database.ViewModel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.mibenia.composetemplate.model.Notion.Database.ViewModel.DatabaseViewModel.Type.JourneyDatabase
import com.mibenia.composetemplate.model.Notion.Page.Journey.JourneyModel
import com.mibenia.composetemplate.model.Notion.Page.Journey.ViewModel.JourneyViewModel

@Composable
fun JourneyModel.rememberViewModel() : JourneyViewModel {
    // With no keys, remember builds the view model on first composition only, so a later different
    // receiver keeps the original.
    return remember {
        viewModel()
    }
}

fun journeyDatabaseForType(type: JourneyType) : JourneyDatabase {
    return when(type) {
        JourneyType.sharedToEveryone -> JourneyDatabase.sharedToEveryone
        JourneyType.auth -> JourneyDatabase.auth
        JourneyType.phi -> JourneyDatabase.phi
    }
}
