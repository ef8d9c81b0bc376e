/*
 * Models a provider page stored in Parse, reading its name, qualifiers, description, call to
 * action, URL and logo once at construction. viewModel caches one ProviderViewModel per page id in
 * a shared companion map. toDict flattens the fields into display strings.
 */
package com.mibenia.composetemplate.model.Notion.Page.Providers

import com.mibenia.composetemplate.model.Notion.Page.ParseNotionPage
import com.parse.ParseObject

class DeprecatedProviderNotionModel(parseObject: ParseObject) : ParseNotionPage(parseObject) {

    companion object {
        val vms = mutableMapOf<String, ProviderViewModel>()
    }

    val providerName = parseObject.getString("ProviderName")
    val qualifiers = parseObject.getList<String>("Qualifiers")
    val description = parseObject.getString("Description")
    val callToAction = parseObject.getString("CallToAction")
    val providerURL = parseObject.getString("URL")
    val logo = parseObject.getString("ProviderLogo")

    fun viewModel() : ProviderViewModel {
        val id = this.id
        var vm = vms[id]
        // A model is created only when none is cached for this id, so repeated calls share one
        // modal state.
        if (vm === null) {
            vm = ProviderViewModel(this)
            vms[id] = vm
        }
        return vm
    }

    fun toDict(): Map<String, Any> {

        // Qualifiers are joined into one string, so ["A", "B"] becomes "A, B". Each missing field
        // becomes "".
        return mutableMapOf<String, Any>(
            "id" to this.id,
            "providerName" to (this.providerName ?: ""),
            "qualifiers" to (this.qualifiers?.joinToString(", ") ?: ""),
            "description" to (this.description ?: ""),
            "callToAction" to (this.callToAction ?: ""),
            "providerURL" to (this.providerURL ?: ""),
            "logo" to (this.logo ?: ""),
        )
    }
}
