/*
 * Finds the user's region and a provider available there, then stores both on the adapter. A
 * message composer opens only once a provider is set. willInit works through callbacks and
 * coroutines on MainActivity's lifecycle scope, so its results arrive later and only while that
 * activity exists.
 */
package com.mibenia.composetemplate.model.Provider

import androidx.lifecycle.lifecycleScope
import com.mibenia.composetemplate.MainActivity
import com.mibenia.composetemplate.Services.Analytics.Intercom.safeIntercomClient
import com.mibenia.composetemplate.Services.Analytics.SidekickAnalytics
import com.mibenia.composetemplate.model.Provider.deprecated.DeprecatedProviderModel
import com.mibenia.composetemplate.model.Provider.deprecated.chooseProvider
import com.mibenia.composetemplate.model.Provider.deprecated.isAvailable
import com.mibenia.composetemplate.model.Provider.deprecated.setCustomIntercomInstance
import com.mibenia.composetemplate.utility.Location
import com.mibenia.composetemplate.utility.getRegionCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun ProviderAdapter.willInit() {
    Location.getRegionCode { regionCode ->
        println("PROVIDER FLOW: got region code " + regionCode)
        // Without a region code, neither the region nor a provider is set.
        if (regionCode == null) return@getRegionCode

        // If MainActivity.shared is null, this launch and the provider lookup below are both
        // skipped.
        MainActivity.shared?.lifecycleScope?.launch {
            withContext(Dispatchers.Main) {
                currentRegion = regionCode
            }
        }

        val activity = MainActivity.shared
        activity?.lifecycleScope?.launch(Dispatchers.IO) {
            DeprecatedProviderModel.chooseProvider { dep ->
                dep?.let { provider ->
                    println("PROVIDER FLOW: got provider " + provider.name)
                    // A provider not available in this region is dropped, and
                    // currentDeprecatedProviderModel keeps its earlier value.
                    val isProviderAvailable = provider.isAvailable(regionCode)
                    println("PROVIDER FLOW: provider is available " + isProviderAvailable)
                    if (isProviderAvailable) {
                        activity.lifecycleScope.launch(Dispatchers.Main) {
                            // On the main thread this assignment runs the setter, which calls
                            // setCustomIntercomInstance(false) and the listener. The next line
                            // then calls setCustomIntercomInstance(true).
                            currentDeprecatedProviderModel = dep
                            dep.setCustomIntercomInstance(true)
                        }
                    }
                }
            }
        }
    }
}

//If there is no provider model, then we don't want to open the message composer
//But if there is, we want.
fun ProviderAdapter.sendProviderMessageIfNeccessary(reason: String) {
    // Without a stored provider, nothing is shown.
    if (currentDeprecatedProviderModel == null) return
    val intercomClient = SidekickAnalytics.shared.safeIntercomClient()
    val template = "Hi, I recently joined Sober Sidekick and am looking into local resources for early recovery. Alex from Sober Sidekick recommended I reach out. The reason I'm seeking help is -  ${reason}"
    // A null client shows nothing, and the reason is appended as is after the dash.
    intercomClient?.displayMessageComposer(template)
}
