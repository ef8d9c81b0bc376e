/*
 * Maps a Parse "Provider" record onto typed Kotlin properties, each reading and writing one field
 * of the underlying ParseObject. Every setter ignores null, so assigning null leaves the stored
 * value unchanged instead of clearing it. safeFetchInBackground hands the fetch to
 * ParseObjectUtils and passes the callback the result cast to this type, or null when the cast
 * fails.
 */
package com.mibenia.composetemplate.model.Provider.deprecated

import com.mibenia.composetemplate.model.ParseObjectUtils
import com.mibenia.composetemplate.model.SafeFetch
import com.mibenia.composetemplate.model.safeFetchInBackground
import com.parse.ParseClassName
import com.parse.ParseObject

@ParseClassName("Provider")
class DeprecatedProviderModel: ParseObject(), SafeFetch {

    /**
     * Left empty so extension functions such as chooseProvider can be called on the class name
     * itself.
     */
    companion object

    var name: String?
        get() = getString("name")
        set(value) { if (value != null) put("name", value) }

    /**
     * The safe cast gives null when the stored field is missing or is not a list.
     */
    var regionCodes: List<String>?
        get() = get("regionCodes") as? MutableList<String>
        set(value) { if (value != null) put("regionCodes", value) }

    var descriptionLink: String?
        get() = getString("descriptionLink")
        set(value) { if (value != null) put("descriptionLink", value) }

    var imageLink: String?
        get() = getString("imageLink")
        set(value) { if (value != null) put("imageLink", value) }

    var videoLink: String? 
        get() = getString("videoLink")
        set(value) { if (value != null) put("videoLink", value) }

    var intercomAppId: String? 
        get() = getString("intercomAppId")
        set(value) { if (value != null) put("intercomAppId", value) }

    /**
     * Unlike the other properties, the Parse field name differs here: it is "androidKey".
     */
    var intercomKey: String? 
        get() = getString("androidKey")
        set(value) { if (value != null) put("androidKey", value) }

    var phone: String? 
        get() = getString("phone")
        set(value) { if (value != null) put("phone", value) }

    override fun safeFetchInBackground(callback: (ParseObject?, Exception?) -> Unit) {
        ParseObjectUtils.safeFetchInBackground(this) {
            obj, e ->
            callback(obj as? DeprecatedProviderModel, e)
        }
    }
}
