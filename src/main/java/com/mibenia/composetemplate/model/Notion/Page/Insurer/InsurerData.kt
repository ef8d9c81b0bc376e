package com.mibenia.composetemplate.model.Notion.Page.Insurer

import kotlin.reflect.KProperty1

data class InsurerData(
    var name: String,
    var type: String,
    var insurer: Insurer,
var memberID: String?

) {

    // Function to get all keys (property names of the class)
    fun allKeys(): List<String> {
        // Reflection also lists insurer and memberID, which toDict leaves out.
        return this::class.members
            .filterIsInstance<KProperty1<*, *>>()
            .map { it.name }
    }

    // Function to convert the object to a Map/Dictionary
    fun toDict(): Map<String, Any?> {
        val data = mutableMapOf<String, Any?>()
        data["name"] = name
        data["type"] = type
        // The member ID itself never leaves this object. Only whether it exists is reported.
        data["memberID"] = if (memberID != null) "Hidden" else "NA"

        return data
    }
}
