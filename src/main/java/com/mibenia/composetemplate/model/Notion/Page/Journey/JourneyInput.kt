/*
 * Wraps either a Notion sub-journey model or the built-in fallback auth journey, so callers can
 * branch with an exhaustive when.
 */
package com.mibenia.composetemplate.model.Notion.Page.Journey

import com.mibenia.composetemplate.model.Notion.Page.SubJourney.SubJourneyModel

sealed class JourneyInput {
    data class SubJourney(val model : SubJourneyModel) : JourneyInput()
    data class FallBack(val model : FallBackAuthJourney) : JourneyInput()
}
