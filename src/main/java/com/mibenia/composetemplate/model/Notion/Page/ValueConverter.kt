/*
 * Turns a Notion property into a plain value for a Parse object. Typed page properties are tried
 * first, in a fixed order, and the first one found wins; only then is the raw value's runtime type
 * checked. A files property also starts a background upload that later writes the saved file onto
 * the Parse object.
 */
package com.mibenia.composetemplate.model.Notion.Page

import com.parse.ParseObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jraf.klibnotion.model.base.EmojiOrFile
import org.jraf.klibnotion.model.date.DateTime
import org.jraf.klibnotion.model.emoji.Emoji
import org.jraf.klibnotion.model.file.File
import org.jraf.klibnotion.model.property.SelectOption
import org.jraf.klibnotion.model.property.value.FilesPropertyValue
import org.jraf.klibnotion.model.property.value.MultiSelectPropertyValue
import org.jraf.klibnotion.model.property.value.PeoplePropertyValue
import org.jraf.klibnotion.model.property.value.RelationPropertyValue
import org.jraf.klibnotion.model.property.value.SelectPropertyValue
import org.jraf.klibnotion.model.property.value.UrlPropertyValue
import org.jraf.klibnotion.model.richtext.RichTextList
import org.jraf.klibnotion.model.user.Person
import org.jraf.klibnotion.model.user.User

object ValueConverter {

    fun convert(key: String, value: Any?, page: NotionPage, parseObject: ParseObject): Any? {

        println("VALUE CONVERTER SHOULD ONLY BE RUN IN DEV MODE _______________")
        // A key matched by a page getter never reaches the value-type checks below, and each
        // getter runs twice, once to test and once to read.
        return when {
            page.getSelect(key) != null -> page.getSelect(key)?.value?.name
            page.getMutiSelect(key) != null -> page.getMutiSelect(key)?.value?.mapNotNull { it.name }
            page.getPeople(key) != null -> page.getPeople(key)?.value?.mapNotNull { it.id }
            page.getRelation(key) != null -> page.getRelation(key)?.value?.mapNotNull { it.replace("-", "") } // Get entity ID without hyphens
            page.getUrl(key) != null -> page.getUrl(key)?.value
            page.getFiles(key) != null -> {
                // Only the first file is used, and an empty file list gives an empty URL.
                val url = page.getFiles(key)?.value?.firstOrNull()?.url.orEmpty()

                // Upload the file in the background and store its saved URL on the Parse object
                CoroutineScope(Dispatchers.IO).launch {
                    // This runs after convert has returned, so the Parse object changes later on
                    // an IO thread and only when the upload succeeds.
                    saveImageUrlAsParseFile(url) { parseFile, exception ->
                        if (exception == null) {
                            parseFile?.let {
                                // The key is overwritten with a one-element list holding the saved
                                // file.
                                parseObject.put(key, listOf(parseFile))

                                parseObject.saveIfIdUnique(true) {
                                }
                            }
                        } else {
                            println("Error saving image: ${exception.localizedMessage}")
                        }
                    }
                }

                // Unlike the upload URL above, this gives null, not an empty string, when there
                // are no files.
                page.getFiles(key)?.value?.firstOrNull()?.url
            }

            value is RichTextList -> value.plainText
            value is DateTime -> value.timestamp
            value is Person -> value.name
            value is SelectOption -> value.name // Name of the select option
            value is Emoji -> value.value // Emoji value
            value is File -> value.url // Return the file's URL
            value is EmojiOrFile -> {
                val emojiValue = value.getEmoji()
                // The emoji is used first, and the image URL only when getEmoji returns null.
                emojiValue ?: value.getImageUrl()
            }
            value is User -> value.id
            else -> value // Return the value as is for unmatched types
        }
    }
}
