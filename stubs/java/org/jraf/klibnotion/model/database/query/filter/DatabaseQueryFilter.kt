// Stands in for klibnotion's DatabaseQueryPropertyFilter and DatabaseQueryPredicate (Notion query filter conditions).
package org.jraf.klibnotion.model.database.query.filter

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** A condition on one property, sent as {"property": name, <type>: <condition>}. */
sealed class DatabaseQueryPropertyFilter(val name: String, private val type: String, private val predicate: DatabaseQueryPredicate) {
    class Relation(name: String, predicate: DatabaseQueryPredicate.Relation) : DatabaseQueryPropertyFilter(name, "relation", predicate)
    class Checkbox(name: String, predicate: DatabaseQueryPredicate.Checkbox) : DatabaseQueryPropertyFilter(name, "checkbox", predicate)
    class MultiSelect(name: String, predicate: DatabaseQueryPredicate.MultiSelect) : DatabaseQueryPropertyFilter(name, "multi_select", predicate)
    /** Text conditions apply to title and rich text properties alike under the "rich_text" key. */
    class Text(name: String, predicate: DatabaseQueryPredicate.Text) : DatabaseQueryPropertyFilter(name, "rich_text", predicate)

    fun toJson(): JsonObject = buildJsonObject {
        put("property", name)
        put(type, predicate.toJson())
    }

    override fun toString(): String = toJson().toString()
}

sealed class DatabaseQueryPredicate(private val key: String, private val operand: JsonPrimitive) {
    fun toJson(): JsonObject = buildJsonObject { put(key, operand) }

    sealed class Relation(key: String, operand: JsonPrimitive) : DatabaseQueryPredicate(key, operand) {
        class Contains(value: String) : Relation("contains", JsonPrimitive(value))
        class DoesNotContain(value: String) : Relation("does_not_contain", JsonPrimitive(value))
        data object IsEmpty : Relation("is_empty", JsonPrimitive(true))
        data object IsNotEmpty : Relation("is_not_empty", JsonPrimitive(true))
    }

    class Checkbox(equals: Boolean) : DatabaseQueryPredicate("equals", JsonPrimitive(equals))

    sealed class MultiSelect(key: String, operand: JsonPrimitive) : DatabaseQueryPredicate(key, operand) {
        class Contains(value: String) : MultiSelect("contains", JsonPrimitive(value))
        class DoesNotContain(value: String) : MultiSelect("does_not_contain", JsonPrimitive(value))
    }

    /**
     * Text predicates here offer only contains. klibnotion's Text predicates also cover equality,
     * starts-with, ends-with and emptiness, so a query using any of those cannot be built against
     * this stub.
     */
    sealed class Text(key: String, operand: JsonPrimitive) : DatabaseQueryPredicate(key, operand) {
        class Contains(value: String) : Text("contains", JsonPrimitive(value))
    }
}
