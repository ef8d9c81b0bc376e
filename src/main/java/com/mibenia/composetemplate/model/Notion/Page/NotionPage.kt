package com.mibenia.composetemplate.model.Notion.Page

import com.mibenia.composetemplate.model.Notion.Database.NotionDatabase
import org.jraf.klibnotion.model.base.EmojiOrFile
import org.jraf.klibnotion.model.base.reference.Reference
import org.jraf.klibnotion.model.file.File
import org.jraf.klibnotion.model.page.Page
import org.jraf.klibnotion.model.property.value.CheckboxPropertyValue
import org.jraf.klibnotion.model.property.value.CreatedByPropertyValue
import org.jraf.klibnotion.model.property.value.CreatedTimePropertyValue
import org.jraf.klibnotion.model.property.value.DatePropertyValue
import org.jraf.klibnotion.model.property.value.EmailPropertyValue
import org.jraf.klibnotion.model.property.value.FilesPropertyValue
import org.jraf.klibnotion.model.property.value.FormulaPropertyValue
import org.jraf.klibnotion.model.property.value.LastEditedByPropertyValue
import org.jraf.klibnotion.model.property.value.LastEditedTimePropertyValue
import org.jraf.klibnotion.model.property.value.MultiSelectPropertyValue
import org.jraf.klibnotion.model.property.value.NumberPropertyValue
import org.jraf.klibnotion.model.property.value.PeoplePropertyValue
import org.jraf.klibnotion.model.property.value.PhoneNumberPropertyValue
import org.jraf.klibnotion.model.property.value.PropertyValue
import org.jraf.klibnotion.model.property.value.RelationPropertyValue
import org.jraf.klibnotion.model.property.value.RichTextPropertyValue
import org.jraf.klibnotion.model.property.value.SelectPropertyValue
import org.jraf.klibnotion.model.property.value.TitlePropertyValue
import org.jraf.klibnotion.model.property.value.UrlPropertyValue
import org.jraf.klibnotion.model.richtext.RichTextList

/**
 * A Page whose properties are read by name from propertyValues. Every accessor below looks the
 * value up on each call instead of caching it.
 */
public open class NotionPage public constructor(override val archived: Boolean, override val cover: File?, override val created: java.util.Date, override val icon: EmojiOrFile?, override val id: String, override val lastEdited: java.util.Date, override val parent: Reference, override val propertyValues: List<PropertyValue<*>>, override val url: String) : Page {
    companion object {
        /**
         * Lives in the companion, so every instance shares the same value.
         */
        val databaseType: NotionDatabase.DatabaseType = NotionDatabase.DatabaseType.Skeleton
    }

    /**
     * Copies every field from any Page so that the name-based helpers below can be used on it.
     */
    constructor(page: Page) : this(
        archived = page.archived,
        cover = page.cover,
        created = page.created,
        icon = page.icon,
        id = page.id,
        lastEdited = page.lastEdited,
        parent = page.parent,
        propertyValues = page.propertyValues,
        url = page.url,
    )


    /**
     * Null when there is no property named "TitleLabel" or its value is not a RichTextList.
     */
    public val title: RichTextList?
        get() = this.getProperty("TitleLabel")?.value as? RichTextList

    public val name: RichTextList?
        get() {
            return this.getProperty("Name")?.value as? RichTextList
        }

    // Stored value is never read; the getter always looks up the page property
    private var tagsField: MultiSelectPropertyValue? = null

    public fun setTags(value: MultiSelectPropertyValue?) {
        tagsField = value
    }

    val tags: MultiSelectPropertyValue?
        get() {
            return this.getMutiSelect("Tags")
        }

    // Stored value is never read; the getter always looks up the page property
    private var bodyCodingNameField: RichTextList? = null

    public fun setBodyCodingName(value: RichTextList?) {
        bodyCodingNameField = value
    }

    val bodyCodingName: RichTextList?
        get() {
            return this.getProperty("BodyCodingName")?.value as? RichTextList
        }


    /**
     * The URL is stored as a rich-text property, so its plain text is returned. Null when the
     * property is missing or holds another type.
     */
    public val imageUrl: String?
        get() {
            return (this.getProperty("ImageUrl")?.value as? RichTextList)?.plainText
        }


    public val buttonName: String?
        get() {
            return (this.getProperty("ButtonName")?.value as? RichTextList)?.plainText
        }


    /**
     * Matches option names exactly and is case-sensitive. With Tags ["A", "B"], "A" gives true and
     * "a" gives false. Also false when "Tags" is missing or is not a multi-select.
     */
    public fun tagContains(tag: String): Boolean {
        println("CHECKING TAGS FOR STRING = ${tag}: ${this.tags?.value}")
        return this.tags?.value?.any { it.name == tag } ?: false
    }

    public fun getProperty(key: String): PropertyValue<*>? {
        // Scans in order, and the first property with an equal name wins if names repeat. Keys are
        // compared exactly.
        return this.propertyValues.firstOrNull { obj -> obj.name == key }
    }

    /**
     * Behaves the same as getMultiSelect.
     */
    public fun getMutiSelect(key: String): MultiSelectPropertyValue? {
        return this.getProperty(key) as? MultiSelectPropertyValue
    }

    /**
     * Like the other typed getters, returns null both when the key is absent and when the property
     * has a different type.
     */
    public fun getCheckbox(key: String): CheckboxPropertyValue? {
        return this.getProperty(key) as? CheckboxPropertyValue
    }

    /**
     * The Number type argument is erased at runtime, so only the FormulaPropertyValue class is
     * checked. A formula of another result type passes here and fails only when its value is used
     * as a Number.
     */
    public fun getFormula(key: String): FormulaPropertyValue<Number>? {
        return this.getProperty(key) as? FormulaPropertyValue<Number>
    }

    public fun getCreatedBy(key: String): CreatedByPropertyValue? {
        return this.getProperty(key) as? CreatedByPropertyValue
    }

    public fun getCreatedTime(key: String): CreatedTimePropertyValue? {
        return this.getProperty(key) as? CreatedTimePropertyValue
    }

    public fun getDate(key: String): DatePropertyValue? {
        return this.getProperty(key) as? DatePropertyValue
    }

    public fun getEmail(key: String): EmailPropertyValue? {
        return this.getProperty(key) as? EmailPropertyValue
    }

    public fun getFiles(key: String): FilesPropertyValue? {
        return this.getProperty(key) as? FilesPropertyValue
    }

    public fun getLastEditedBy(key: String): LastEditedByPropertyValue? {
        return this.getProperty(key) as? LastEditedByPropertyValue
    }

    public fun getLastEditedTime(key: String): LastEditedTimePropertyValue? {
        return this.getProperty(key) as? LastEditedTimePropertyValue
    }

    public fun getMultiSelect(key: String): MultiSelectPropertyValue? {
        return this.getProperty(key) as? MultiSelectPropertyValue
    }

    public fun getNumber(key: String): NumberPropertyValue? {
        return this.getProperty(key) as? NumberPropertyValue
    }

    public fun getPeople(key: String): PeoplePropertyValue? {
        return this.getProperty(key) as? PeoplePropertyValue
    }

    public fun getPhoneNumber(key: String): PhoneNumberPropertyValue? {
        return this.getProperty(key) as? PhoneNumberPropertyValue
    }

    public fun getRelation(key: String): RelationPropertyValue? {
        return this.getProperty(key) as? RelationPropertyValue
    }

    public fun getRichText(key: String): RichTextPropertyValue? {
        return this.getProperty(key) as? RichTextPropertyValue
    }

    public fun getSelect(key: String): SelectPropertyValue? {
        return this.getProperty(key) as? SelectPropertyValue
    }

    public fun getTitle(key: String): TitlePropertyValue? {
        return this.getProperty(key) as? TitlePropertyValue
    }

    public fun getUrl(key: String): UrlPropertyValue? {
        return this.getProperty(key) as? UrlPropertyValue
    }

    public val titleLabelString: String
        get() {
            // Never null. A missing or non-text "TitleLabel" yields the empty string.
            return this.title?.plainText ?: ""
        }

}
