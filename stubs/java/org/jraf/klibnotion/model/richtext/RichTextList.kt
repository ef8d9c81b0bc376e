// Stands in for klibnotion's RichTextList (a Notion rich text array; plainText joins its parts).
package org.jraf.klibnotion.model.richtext

data class RichText(val plainText: String, val href: String?)

data class RichTextList(val richTextList: List<RichText>) {
    val plainText: String
        get() = richTextList.joinToString("") { it.plainText }
}
