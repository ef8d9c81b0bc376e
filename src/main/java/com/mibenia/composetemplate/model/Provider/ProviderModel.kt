/*
 * Maps the Parse class ProviderResource to typed properties, each read and written under a fixed
 * column key. It also hands out one cached view model per object id.
 */
package com.mibenia.composetemplate.model.Provider

import com.mibenia.composetemplate.model.Provider.viewModel.ProviderViewModel
import com.parse.ParseClassName
import com.parse.ParseFile
import com.parse.ParseObject

@ParseClassName("ProviderResource")
class ProviderModel : ParseObject() {
    companion object {
        /**
         * This cache is shared by all instances and keyed by objectId. Nothing here removes
         * entries, so two instances of the same stored object share one view model.
         */
        var vms = mutableMapOf<String, ProviderViewModel>()
        private const val keyProviderName = "ProviderName"
        private const val keyDescription = "Description"
        private const val keyCTA = "CallToAction"
        private const val keyURL = "URL"
        private const val keyLogo = "Logo"
        private const val keyTags = "Tags"
    }

    var name: String?
        get() = getString(keyProviderName)
        set(value) {
            // Null is ignored rather than written, so this setter and every setter below cannot
            // clear a column.
            value?.let {
                put(keyProviderName, it)
            }
        }

    var description: String?
        get() = getString(keyDescription)
        set(value) {
            value?.let {
                put(keyDescription, it)
            }
        }

    var callToAction: String?
        get() = getString(keyCTA)
        set(value) {
            value?.let {
                put(keyCTA, it)
            }
        }

    var url: String?
        get() = getString(keyURL)
        set(value) {
            value?.let {
                put(keyURL, it)
            }
        }

    var logo: ParseFile?
        get() = getParseFile(keyLogo)
        set(value) {
            value?.let {
                put(keyLogo, it)
            }
        }

    var tags: MutableList<String>?
        get() = getList(keyTags)
        set(value) {
            value?.let {
                put(keyTags, it)
            }
        }

    fun viewModel(): ProviderViewModel {
        // The view model is built only on the first call for an objectId. Later calls return that
        // one, even from another instance.
        return vms.getOrPut(objectId) {
            ProviderViewModel(this)
        }
    }
}
