/*
 * Builds an insurer from a Notion page by reading the "Type" multi-select as option names and the
 * "Health Insurers" title as plain text, then prints them.
 */
package com.mibenia.composetemplate.model.Notion.Page.Insurer

import com.mibenia.composetemplate.model.Notion.Page.NotionPage
import org.jraf.klibnotion.model.page.Page

class NotionInsurer(page: Page) : NotionPage(page) {
    var type: List<String>? = null
    var insurerName: String? = null

    init {
        val typeProperty = getMutiSelect("Type")
        // If getMutiSelect returns null, type stays null, not an empty list.
        type = typeProperty?.value?.map { it.name }
        insurerName = getTitle("Health Insurers")?.value?.plainText

        println("Insurer Name: $insurerName")
        println("$propertyValues")
    }

    companion object {
    }
}
