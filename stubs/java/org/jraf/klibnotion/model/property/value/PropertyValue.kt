// Stands in for klibnotion's PropertyValue and its subtypes (the typed property values of a Notion page).
package org.jraf.klibnotion.model.property.value

import org.jraf.klibnotion.model.date.DateTime
import org.jraf.klibnotion.model.file.File
import org.jraf.klibnotion.model.property.SelectOption
import org.jraf.klibnotion.model.richtext.RichTextList
import org.jraf.klibnotion.model.user.User

interface PropertyValue<out T> {
    val id: String
    val name: String
    val value: T
}

data class TitlePropertyValue(override val id: String, override val name: String, override val value: RichTextList) : PropertyValue<RichTextList>
data class RichTextPropertyValue(override val id: String, override val name: String, override val value: RichTextList) : PropertyValue<RichTextList>
data class NumberPropertyValue(override val id: String, override val name: String, override val value: Number?) : PropertyValue<Number?>
data class SelectPropertyValue(override val id: String, override val name: String, override val value: SelectOption?) : PropertyValue<SelectOption?>
data class MultiSelectPropertyValue(override val id: String, override val name: String, override val value: List<SelectOption>) : PropertyValue<List<SelectOption>>
data class DatePropertyValue(override val id: String, override val name: String, override val value: DateTime?) : PropertyValue<DateTime?>
data class PeoplePropertyValue(override val id: String, override val name: String, override val value: List<User>) : PropertyValue<List<User>>
data class FilesPropertyValue(override val id: String, override val name: String, override val value: List<File>) : PropertyValue<List<File>>
data class CheckboxPropertyValue(override val id: String, override val name: String, override val value: Boolean) : PropertyValue<Boolean>
data class UrlPropertyValue(override val id: String, override val name: String, override val value: String?) : PropertyValue<String?>
data class EmailPropertyValue(override val id: String, override val name: String, override val value: String?) : PropertyValue<String?>
data class PhoneNumberPropertyValue(override val id: String, override val name: String, override val value: String?) : PropertyValue<String?>
data class FormulaPropertyValue<T>(override val id: String, override val name: String, override val value: T) : PropertyValue<T>
/** Ids of the related pages (with dashes, as Notion sends them). */
data class RelationPropertyValue(override val id: String, override val name: String, override val value: List<String>) : PropertyValue<List<String>>
data class CreatedTimePropertyValue(override val id: String, override val name: String, override val value: DateTime) : PropertyValue<DateTime>
data class CreatedByPropertyValue(override val id: String, override val name: String, override val value: User) : PropertyValue<User>
data class LastEditedTimePropertyValue(override val id: String, override val name: String, override val value: DateTime) : PropertyValue<DateTime>
data class LastEditedByPropertyValue(override val id: String, override val name: String, override val value: User) : PropertyValue<User>
