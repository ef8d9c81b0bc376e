/*
 * Snapshot returned by rememberSuperJourneyState: the qualified journeys, the completed ones among
 * them, and the first incomplete one (null when there is none).
 */
package com.mibenia.composetemplate.model.Notion.Database.ViewModel

import com.mibenia.composetemplate.model.Notion.Page.Journey.JourneyModel

data class JourneyState(
    val firstIncompleteJourney: JourneyModel?,
    val completedJourneys: List<JourneyModel>,
    val allJourneys: List<JourneyModel>
)
