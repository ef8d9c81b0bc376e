/*
 * Keeps one shared instance holding the provider chosen for the user's region. Creating it starts
 * the lookup in willInit, and its provider setter notifies a listener.
 */
package com.mibenia.composetemplate.model.Provider

import com.mibenia.composetemplate.model.Provider.deprecated.DeprecatedProviderModel
import com.mibenia.composetemplate.model.Provider.deprecated.setCustomIntercomInstance

class ProviderAdapter {

    init {
        println("PROVIDER FLOW: provider adapter init")
        this.willInit()
    }

    var onProviderSet: ((provider: DeprecatedProviderModel) -> Unit)? = null

    var currentRegion: String? = null

    var currentDeprecatedProviderModel: DeprecatedProviderModel? = null
        set(value) {
            // Assigning null only stores it. A non-null provider first gets
            // setCustomIntercomInstance(false) and is then passed to onProviderSet.
            field = value
            value?.let {
                println("PROVIDER FLOW: provider set")
                value.setCustomIntercomInstance(false)
                onProviderSet?.invoke(value)
            }
        }

    companion object {
        val shared = ProviderAdapter()
    }

}
