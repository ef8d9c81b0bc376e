/*
 * Input that names either one specific journey or a journey category by JourneyType.
 */
package com.mibenia.composetemplate.model.Notion.Database.ViewModel

import com.mibenia.composetemplate.model.Notion.Page.Journey.JourneyModel

sealed class NextJourneyInput {
    data class NextJourney(val journey: JourneyModel): NextJourneyInput()
    data class Type(val type: JourneyType): NextJourneyInput()
}
