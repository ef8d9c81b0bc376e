// Stands in for klibnotion's DatabaseQuery (the filter of a database query; all() adds conditions that must all hold).
package org.jraf.klibnotion.model.database.query

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import org.jraf.klibnotion.model.database.query.filter.DatabaseQueryPropertyFilter

class DatabaseQuery {
    private val filters = mutableListOf<DatabaseQueryPropertyFilter>()

    /** Adds the filters to this query (in place) and returns it. */
    fun all(vararg filters: DatabaseQueryPropertyFilter): DatabaseQuery {
        synchronized(this.filters) { this.filters.addAll(filters) }
        return this
    }

    /** The request's "filter" object ({"and": [...]}), or null when there is no condition. */
    fun toJson(): JsonObject? {
        val all = synchronized(filters) { filters.toList() }
        return if (all.isEmpty()) null else buildJsonObject { put("and", JsonArray(all.map { it.toJson() })) }
    }

    override fun toString(): String = "DatabaseQuery(${toJson()})"
}
