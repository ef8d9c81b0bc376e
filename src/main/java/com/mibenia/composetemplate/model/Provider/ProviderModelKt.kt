/*
 * Builds a provider query for a user and turns a provider into a string map.
 */
package com.mibenia.composetemplate.model.Provider

import com.mibenia.composetemplate.model.User.User
import com.parse.ParseQuery

fun ProviderModel.Companion.providersForUser(user: User): ParseQuery<ProviderModel> {
    val query = ParseQuery.getQuery(ProviderModel::class.java)
    // Region CA with country US gives [CA, ALL], and a missing region outside the US gives [NA].
    val queryTerms = mutableListOf(user.regionCode ?: "NA")
    if (user.countryCode == "US") {
        queryTerms.add("ALL")
    }
    // Matches rows whose State is one of these terms, and the query is returned without being run.
    query.whereContainedIn("State", queryTerms)
    return query
}


fun ProviderModel.toDict() : Map<String, Any> {
    // Missing text fields and a missing logo become empty strings.
    return mutableMapOf(
        "id" to objectId,
        "providerName" to (name ?: ""),
        "description" to (description ?: ""),
        "callToAction" to (callToAction ?: ""),
        "providerURL" to (url ?: ""),
        "logo" to (logo?.url ?: "")
    )
}
