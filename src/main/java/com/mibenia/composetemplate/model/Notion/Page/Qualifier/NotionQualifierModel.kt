/*
 * Reads the page's "Value" and "Definition" rich-text properties once at construction; each is
 * null when getRichText returns null.
 */
package com.mibenia.composetemplate.model.Notion.Page.Qualifier

import com.mibenia.composetemplate.model.Notion.Page.NotionPage
import org.jraf.klibnotion.model.page.Page
import org.jraf.klibnotion.model.richtext.RichTextList

class NotionQualifierModel (page: Page): NotionPage(page) {

    val value: RichTextList? = getRichText("Value")?.value
    val definition: RichTextList? = getRichText("Definition")?.value



}
