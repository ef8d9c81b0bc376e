/*
 * Extension functions that check whether a provider serves a region, record it on the signed-in
 * user, start Intercom setup and pick a provider for the user. The user's connectedProviders and
 * defaultDeprecatedProviderModel are the shared state changed here, each persisted with
 * saveInBackground.
 */
package com.mibenia.composetemplate.model.Provider.deprecated

import com.mibenia.composetemplate.MainActivity
import com.mibenia.composetemplate.Services.Analytics.Intercom.addAllKeysToIntercom
import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.Services.Analytics.logEvent
import com.mibenia.composetemplate.model.User.User
import com.mibenia.composetemplate.utility.SafePrint
import com.parse.ParseQuery

/**
 * Returns true only on an exact match in regionCodes: with ["US", "CA"], "CA" gives true and "ca"
 * gives false; a null regionCodes gives false.
 */
fun DeprecatedProviderModel.isAvailable(region: String): Boolean {

    // The test-user check currently has no effect on the result
    if (User.current()?.testUser == true || User.current()?.username?.contains("demo-tester") == true) {
    }
    SafePrint("CHECKING PROVIDER AVAILABILITY")
    println("PROVIDER: got region code - " + region)
    if (this.regionCodes?.contains(region) == true) {
        return true
    } else {
        return false
    }
}

fun DeprecatedProviderModel.addProviderToUser() {
    // Does nothing when no user is signed in; a user with no list starts from a new empty mutable
    // one.
    val user = User.current() ?: return
    val providerList = user.connectedProviders ?: listOf<String>().toMutableList()
    // A provider is added once by name, and a null name is stored as "NA".
    if (providerList.contains(name)) return
    providerList.add(name ?: "NA")
    user.connectedProviders = providerList
    user.saveInBackground()
}

/**
 * The provider is always recorded on the user first; the event is logged only when
 * MainActivity.shared exists and both Intercom values are present.
 */
fun DeprecatedProviderModel.setCustomIntercomInstance(setOptin: Boolean) {
    addProviderToUser()
    if (intercomKey != null && intercomAppId != null) {
        println("PROVIDER FLOW: should set new intercom instance")
        MainActivity.shared?.let {
            SidekickAnalytics.shared.logEvent("Provider_Set_" + this.name)
        }
        SidekickAnalytics.shared.addAllKeysToIntercom()
    } else {
        println("PROVIDER FLOW: aint got no keys for intercom")
    }
}

fun DeprecatedProviderModel.Companion.chooseProvider(completion: (ParseDeprecatedProviderModel: DeprecatedProviderModel) -> Unit) {
    val query = ParseQuery.getQuery(DeprecatedProviderModel::class.java)

    // Completion can run twice: once with the user's stored default after it is fetched, and once
    // with the first provider from the query.
    User.current()?.defaultDeprecatedProviderModel?.fetchInBackground<DeprecatedProviderModel> {
        obj, e ->
        obj?.let {
            completion(it)
        }
    }

    // Whichever background task finishes last calls completion last; errors are dropped, so a
    // failed fetch or query never calls completion.
    query.getFirstInBackground { obj, e ->
        obj?.let {
            // The queried provider replaces the user's default and is saved before completion
            // runs.
            User.current()?.defaultDeprecatedProviderModel = it
            User.current()?.saveInBackground()
            completion(it)
        }
    }
}
