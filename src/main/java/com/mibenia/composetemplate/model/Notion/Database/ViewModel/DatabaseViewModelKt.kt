/*
 * Converts a raw Page into the requested wrapper type by calling that type's first declared
 * constructor with the page.
 */
package com.mibenia.composetemplate.model.Notion.Database.ViewModel

import com.mibenia.composetemplate.model.Notion.Page.ParseNotionPage
import kotlin.reflect.KClass
import org.jraf.klibnotion.model.page.Page

fun <T : ParseNotionPage> Page.toNotionPage(pageType: KClass<T>): T {
    return pageType.constructors.first().call(this)
}
