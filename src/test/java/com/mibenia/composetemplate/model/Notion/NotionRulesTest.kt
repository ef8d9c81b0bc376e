/*
 * Checks rules in the Notion models that need Parse initialised but no backend: taking the video
 * id from a link, a qualifier's round trip through a map, and keeping every sub-journey that has
 * no A/B test id. Each page is built locally as an unsaved NotionPage from key-value pairs.
 */
package com.mibenia.composetemplate.model.Notion

import com.mibenia.composetemplate.initParse
import com.mibenia.composetemplate.model.Notion.Database.ViewModel.SubJourneyDatabase
import com.mibenia.composetemplate.model.Notion.Page.Journey.JourneyModel
import com.mibenia.composetemplate.model.Notion.Page.Qualifier.QualifierModel
import com.mibenia.composetemplate.model.Notion.Page.Qualifier.QualifierType
import com.mibenia.composetemplate.model.Notion.Page.SubJourney.SubJourneyModel
import com.mibenia.composetemplate.view.ui.Notion.Components.Video.VideoViewModel
import com.parse.ParseObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotionRulesTest {
    @Before fun setUp() = initParse()

    /**
     * Builds an unsaved object carrying only the given keys, which are the page fields the models
     * read.
     */
    private fun page(vararg fields: Pair<String, Any>) = ParseObject("NotionPage").apply { fields.forEach { (k, v) -> put(k, v) } }

    @Test fun videoIdIsTheVideoParameterOrLastPathSegmentWithoutOtherParameters() {
        // On a watch link the v parameter is the id and the t parameter is dropped; on a short
        // link the last path segment is the id and its query is stripped.
        assertEquals("RyoA3VpaPXg", VideoViewModel("https://www.youtube.com/watch?v=RyoA3VpaPXg&t=10s", null).videoId)
        assertEquals("RyoA3VpaPXg", VideoViewModel("https://youtu.be/RyoA3VpaPXg?t=42", null).videoId)
    }

    @Test fun qualifierSurvivesItsMapRoundTrip() {
        val qualifier = QualifierModel(page("notionId" to "q1", "Name" to "Newcomers", "Tags" to listOf("TimeSoberLessThan", "Country")))
        val data = qualifier.toQualifierDataObject()
        // Without a value the data object holds null, yet after toMap and back the value reads as
        // an empty string, as the last check shows.
        assertNull(data.value)
        val back = QualifierModel.QualifierDataObject(data.toMap())
        assertEquals(listOf(QualifierType.TimeSoberLessThan, QualifierType.Country), back.qualifierType)
        assertEquals("Newcomers", back.name)
        assertEquals("", back.value)
    }

    @Test fun subJourneysWithoutAnABTestIdAreNotCollapsed() {
        val journey = JourneyModel(page("notionId" to "parent"))
        // Orders 0 and 1 set the expected sort: a, then b.
        val steps = listOf("a", "b").mapIndexed { i, id -> SubJourneyModel(page("notionId" to id, "Order" to i), journey) }
        assertEquals(listOf("a", "b"), SubJourneyDatabase(journey).filterAndSortSubJourneys(steps).map { it.id })
    }
}
