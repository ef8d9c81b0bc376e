/*
 * Reads provider fields from a Notion page once at construction. Qualifiers come from a relation
 * property, and the logo is the first file under "ProviderLogo", or null when there is none.
 */
package com.mibenia.composetemplate.model.Notion.Page.Providers

import com.mibenia.composetemplate.model.Notion.Page.NotionPage

import org.jraf.klibnotion.model.page.Page

class NotionProviderModel(page: Page): NotionPage(page) {
    val providerName = getRichText("ProviderName")?.value
    val qualifiers = getRelation("Qualifiers")?.value
    val description = getRichText("Description")?.value
    val callToAction = getRichText("CallToAction")?.value
    val providerURL = getUrl("URL")?.value
    val logo = getFiles("ProviderLogo")?.value?.firstOrNull()

}
