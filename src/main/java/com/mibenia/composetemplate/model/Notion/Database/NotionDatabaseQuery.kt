/*
 * Holds the Notion filter, sort and pagination that NotionDatabase.query sends to Notion. Its
 * subclasses also act as markers that parseQuery matches with is. containsQualifier changes the
 * held DatabaseQuery in place and returns this, so the filters it adds stay on that instance.
 */
package com.mibenia.composetemplate.model.Notion.Database

import com.mibenia.composetemplate.model.Notion.Page.Journey.qualifiersNotEmpty
import com.mibenia.composetemplate.model.Notion.Page.Qualifier.QualifierModel
import com.mibenia.composetemplate.utility.SafePrint
import org.jraf.klibnotion.model.database.query.DatabaseQuery
import org.jraf.klibnotion.model.database.query.filter.DatabaseQueryPredicate
import org.jraf.klibnotion.model.database.query.filter.DatabaseQueryPropertyFilter
import org.jraf.klibnotion.model.pagination.Pagination
import org.jraf.klibnotion.model.property.sort.PropertySort

open class NotionDatabaseQuery(
    val query: DatabaseQuery,
    val sort : PropertySort,
    val pagination : Pagination
) {
    /**
     * A null pagination becomes a default Pagination(), and the sort is always empty.
     */
    class SEARCH(searchQuery: DatabaseQuery, pagination: Pagination?) : NotionDatabaseQuery(searchQuery, PropertySort(), pagination ?: Pagination())
    /**
     * A single shared instance: calling containsQualifier on it changes the query seen by every
     * later use.
     */
    object PROVIDERS : NotionDatabaseQuery(DatabaseQuery(), PropertySort(), Pagination())
    class All : NotionDatabaseQuery(DatabaseQuery(), PropertySort(), Pagination())
    /**
     * Built the same way as All; the two differ only in type, which callers can test with is.
     */
    class All_SHUFFLED : NotionDatabaseQuery(DatabaseQuery(), PropertySort(), Pagination())

    /**
     * Despite the name, this adds one DoesNotContain filter per qualifier on the "Qualifiers"
     * relation, plus qualifiersNotEmpty. Given qualifiers A and B, the query keeps pages matching
     * qualifiersNotEmpty whose Qualifiers relation contains neither A nor B. An empty list adds
     * only qualifiersNotEmpty.
     */
    fun containsQualifier(qualifierModels: List<QualifierModel.QualifierDataObject>) : NotionDatabaseQuery {
        val filters = qualifierModels.map {
            DatabaseQueryPropertyFilter.Relation("Qualifiers", DatabaseQueryPredicate.Relation.DoesNotContain(it.id))
        }
        query.all(qualifiersNotEmpty)
        query.all(*filters.toTypedArray())
        SafePrint("QUERY WITH QUALIFIERS: $query")
        return this
    }
}
