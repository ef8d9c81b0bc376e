// Stands in for klibnotion's Database (a Notion database object).
package org.jraf.klibnotion.model.database

import java.util.Date
import org.jraf.klibnotion.model.base.EmojiOrFile
import org.jraf.klibnotion.model.base.reference.Reference
import org.jraf.klibnotion.model.file.File
import org.jraf.klibnotion.model.property.spec.PropertySpec
import org.jraf.klibnotion.model.richtext.RichTextList

interface Database {
    val cover: File?
    val created: Date
    val icon: EmojiOrFile?
    val id: String
    val lastEdited: Date
    val parent: Reference
    val propertySpecs: List<PropertySpec>
    val title: RichTextList
}
