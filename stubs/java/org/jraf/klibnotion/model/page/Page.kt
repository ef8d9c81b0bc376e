// Stands in for klibnotion's Page (a Notion page object with its property values).
package org.jraf.klibnotion.model.page

import java.util.Date
import org.jraf.klibnotion.model.base.EmojiOrFile
import org.jraf.klibnotion.model.base.reference.Reference
import org.jraf.klibnotion.model.file.File
import org.jraf.klibnotion.model.property.value.PropertyValue

interface Page {
    val archived: Boolean
    val cover: File?
    val created: Date
    val icon: EmojiOrFile?
    val id: String
    val lastEdited: Date
    val parent: Reference
    val propertyValues: List<PropertyValue<*>>
    val url: String
}
