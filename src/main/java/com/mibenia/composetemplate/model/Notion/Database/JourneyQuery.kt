/*
 * Named Notion database queries for journeys. Each one pairs a query built from JourneyModel with
 * a display name, and passes an empty sort and a default pagination on to NotionDatabaseQuery.
 */
package com.mibenia.composetemplate.model.Notion.Database

import com.mibenia.composetemplate.model.Notion.Page.Journey.JourneyModel
import com.mibenia.composetemplate.model.Notion.Page.Journey.authJourneys
import com.mibenia.composetemplate.model.Notion.Page.Journey.personalHealthJourneys
import com.mibenia.composetemplate.model.Notion.Page.Journey.sharedToEveryone
import com.mibenia.composetemplate.model.Notion.Page.Journey.subJourneyQuery
import org.jraf.klibnotion.model.database.query.DatabaseQuery
import org.jraf.klibnotion.model.pagination.Pagination
import org.jraf.klibnotion.model.property.sort.PropertySort

sealed class JourneyQuery(query: DatabaseQuery, val queryName: String) : NotionDatabaseQuery(query, PropertySort(), Pagination()) {
    /**
     * These are singletons, so their query is built once, when the object is first used.
     */
    object Auth : JourneyQuery(JourneyModel.authJourneys(), "Auth Journeys")
    object PHI : JourneyQuery(JourneyModel.personalHealthJourneys(), "Personal Health Journeys")
    object SuperJourneys : JourneyQuery(JourneyModel.sharedToEveryone(), "Journeys")
    /**
     * Unlike the objects, there is one instance per parent journey, so each parent gets its own
     * sub-journey query.
     */
    class SubJourneys(val parent: JourneyModel) : JourneyQuery(parent.subJourneyQuery(), "Sub Journeys")
}
