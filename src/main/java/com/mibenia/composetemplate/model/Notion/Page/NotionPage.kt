/*
 * Wraps a klibnotion Page as NotionPage, with lookups of property values by name, and converts
 * such pages into Parse objects of class NotionPage. convertToParseObject copies each non-null
 * property under a sanitized key, then adds the subclass name, the Notion id, the database id and
 * the parent id. Icon and cover images that are files are downloaded, re-encoded as PNG and
 * uploaded as ParseFiles. The object is then stored through saveIfIdUnique, which queries rows
 * with the same dashless notionId and saves, re-saves or deletes them. Companion extensions load
 * pages from Notion.shared and wrap them.
 */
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
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import com.mibenia.composetemplate.model.Notion.Notion
import com.parse.FindCallback
import com.parse.ParseException
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.SaveCallback
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jraf.klibnotion.model.emoji.Emoji

/**
 * Every Page field is a constructor property, so a NotionPage holds the same values as the page it
 * was built from. Property getters below read propertyValues each time instead of caching.
 */
public open class NotionPage public constructor(override val archived: Boolean, override val cover: File?, override val created: java.util.Date, override val icon: EmojiOrFile?, override val id: String, override val lastEdited: java.util.Date, override val parent: Reference, override val propertyValues: List<PropertyValue<*>>, override val url: String) : Page {
    companion object {
        /**
         * Read by defaultPage to choose which page id to load.
         */
        val databaseType: NotionDatabase.DatabaseType = NotionDatabase.DatabaseType.Skeleton
    }

    /**
     * Copies each Page field one to one, so a page fetched from the client can be wrapped without
     * mapping properties by hand.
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
     * Reads the property named "TitleLabel", not the Notion title property; it is null when the
     * property is missing or its value is not a RichTextList.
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
            // Goes through getMutiSelect, which does the same lookup as getMultiSelect; a "Tags"
            // property of another type yields null.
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


    public val imageUrl: String?
        get() {
            // Plain text of the "ImageUrl" rich-text property, or null when that property is
            // absent or of another value type.
            return (this.getProperty("ImageUrl")?.value as? RichTextList)?.plainText
        }


    public val buttonName: String?
        get() {
            return (this.getProperty("ButtonName")?.value as? RichTextList)?.plainText
        }


    /**
     * Compares option names exactly and is case-sensitive; with no "Tags" property, or no options,
     * the result is false.
     */
    public fun tagContains(tag: String): Boolean {
        println("CHECKING TAGS FOR STRING = ${tag}: ${this.tags?.value}")
        return this.tags?.value?.any { it.name == tag } ?: false
    }

    /**
     * Linear search by exact property name; the first match wins if names repeat, and null comes
     * back when none match. Every typed getter below builds on this and narrows with as?, so a
     * wrong type also gives null.
     */
    public fun getProperty(key: String): PropertyValue<*>? {
        return this.propertyValues.firstOrNull { obj -> obj.name == key }
    }

    public fun getMutiSelect(key: String): MultiSelectPropertyValue? {
        return this.getProperty(key) as? MultiSelectPropertyValue
    }

    public fun getCheckbox(key: String): CheckboxPropertyValue? {
        return this.getProperty(key) as? CheckboxPropertyValue
    }

    /**
     * Because of type erasure, the cast checks only that the value is a FormulaPropertyValue, not
     * that its result is a Number.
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

    /**
     * Falls back to an empty string when "TitleLabel" is absent, so callers can show it without a
     * null check.
     */
    public val titleLabelString: String
        get() {
            return this.title?.plainText ?: ""
        }

}

/**
 * The receiver may be null; as? then yields null, as it does for a File icon.
 */
fun EmojiOrFile?.getEmoji(): String? {
    return (this as? Emoji)?.value;
}

/**
 * Counterpart of getEmoji: it returns the URL only when the icon or cover is a File, and null for
 * an emoji or null.
 */
fun EmojiOrFile?.getImageUrl(): String? {
    return (this as? File)?.url;
}

/**
 * Suspends while Notion.shared fetches the page whose id comes from the Skeleton database type,
 * then wraps the result.
 */
suspend fun NotionPage.Companion.defaultPage(): NotionPage {

    return NotionPage(Notion.shared.pages.getPage(databaseType.defaultPageId))

}

suspend fun NotionPage.Companion.getPageForID(id: String): NotionPage {

    return NotionPage(Notion.shared.pages.getPage(id))

}

/**
 * Keyed by property name; if two properties share a name, the later one overwrites the earlier.
 * Null values are kept as entries with a null value.
 */
fun NotionPage.getAllKeys(): Map<String, Any?> {
    val map = mutableMapOf<String, Any?>()

    for (value in propertyValues) {
        map[value.name] = value.value
    }

    return map

}

fun NotionPage.getSubclassName(): String {
    // Uses the runtime class, so a subclass reports its own name, for example QualifierModel. A
    // class without a simple name falls back to "NotionPage".
    return this::class.simpleName ?: "NotionPage"
}


/**
 * Downloads the image, re-encodes it as PNG and uploads it as a ParseFile. The result arrives only
 * through the callback: the URL on success, otherwise null plus a ParseException. The upload's
 * result comes after this function has returned.
 */
suspend fun saveImageUrlAsParseFile(imageUrl: String, callback: (String?, ParseException?) -> Unit) {
    withContext(Dispatchers.IO) {
        try {
            // Download the image from the URL
            val url = URL(imageUrl)
            val connection = url.openConnection() as HttpURLConnection
            // The stream is fully read inside the try, so disconnect in finally runs only after
            // decoding has consumed the response.
            val bitmap = try {
                connection.doInput = true
                connection.connect()
                connection.inputStream.use { inputStream -> BitmapFactory.decodeStream(inputStream) }
            } finally {
                connection.disconnect()
            }
            // decodeStream returns null for data it cannot decode, for example an HTML error page.
            // Throwing here sends that case through the IOException path below.
            if (bitmap == null) throw IOException("Image could not be decoded")

            // Convert the Bitmap to a byte array
            val byteArrayOutputStream = ByteArrayOutputStream()
            // PNG is lossless, so the quality value 100 is ignored by the encoder.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
            val imageData = byteArrayOutputStream.toByteArray()

            // Create the ParseFile and save it in the background
            val parseFile = ParseFile("image.png", imageData)
            // Every upload is named "image.png". The first lambda reports completion with the file
            // URL or the error, and the second only logs progress.
            parseFile.saveInBackground({ e ->
                if (e == null) {
                    // Image saved successfully
                    callback(parseFile.url, null)
                } else {
                    // Error saving the image
                    callback(null, e)
                }
            }) { progress ->
                println("progress saving image $progress")

            }

        } catch (e: ParseException) {
            callback(null, e)

        } catch (e: IOException) {
            // Wraps network and decode failures so that the callback has a single error type;
            // MalformedURLException is an IOException and also ends here.
            callback(null, ParseException(e))
        }
    }


}

/**
 * The returned object is not saved here. Only the icon and cover uploads, once they finish, call
 * saveIfIdUnique(true) on this same object, so those saves can race the caller's own save and each
 * other.
 */
fun NotionPage.convertToParseObject(databaseID: String, subclassName: String? = null, newParentItem: String? = null): ParseObject {

    // The class name must match the "NotionPage" query in saveIfIdUnique for deduplication to find
    // earlier rows.
    val parseObject = ParseObject("NotionPage")


    this.getAllKeys().forEach { (key, value) ->
        if (value != null) {
            // A null result from ValueConverter means the property is skipped. Keys go through
            // sanitizeKey, so "Cover Image-Url" is stored as "Cover_Image_Url".
            ValueConverter.convert(key, value, this, parseObject)?.let { parseObject.put(key.sanitizeKey(), it) }
        }
    }



    parseObject.put("subclassName", subclassName ?: this.getSubclassName())

    println(parseObject)

    for (key in parseObject.keySet()) {
    }

    // Get the emoji or image URL from the page icon
    val imageUrl = this.icon?.getEmoji()
    if (imageUrl != null) {
        parseObject.put("icon", imageUrl)
    }
    val iconImageURL = this.icon.getImageUrl()
    if (iconImageURL != null) {
        // Save the image URL as a ParseFile in the background and obtain its URL
        CoroutineScope(Dispatchers.IO).launch {
            saveImageUrlAsParseFile(iconImageURL) { savedImageUrl, e ->
                if (e == null) {
                    if (savedImageUrl != null) {
                        // Put the saved image URL in parseObject
                        parseObject.put("icon", savedImageUrl)
                        parseObject.saveIfIdUnique(true) {}
                    }
                } else {
                    // Handle the error
                    println("Error saving image: ${e.localizedMessage}")
                }
            }
        }
    }


    // The cast lets the EmojiOrFile extension read a File cover's URL; a null cover gives null and
    // no upload starts.
    val coverImageURL = (this.cover as EmojiOrFile?).getImageUrl()
    if (coverImageURL != null) {

        // Save the image URL as a ParseFile in the background and obtain its URL
        CoroutineScope(Dispatchers.IO).launch {
            saveImageUrlAsParseFile(coverImageURL) { savedImageUrl, e ->
                if (e == null) {
                    if (savedImageUrl != null) {
                        // Put the saved image URL in parseObject
                        parseObject.put("cover", savedImageUrl)
                        // The same uploaded URL is written under both "cover" and "CoverImageUrl",
                        // so readers of either key see it.
                        parseObject.put("CoverImageUrl", savedImageUrl)
                        parseObject.saveIfIdUnique(true) {}
                    }
                } else {
                    // Handle the error
                    println("Error saving image: ${e.localizedMessage}")
                }
            }
        }
    }

    this.getUrl("URL")?.value?.let {
        parseObject.put("URL", it)
    }
    // Dashes are removed, so "ab12-cd34" is stored as "ab12cd34". This value is the key that
    // saveIfIdUnique matches on.
    parseObject.put("notionId", this.id.replace("-", ""))

    parseObject.put("notionDatabaseID", databaseID)
    println("Parse Object Created from Notion page ${parseObject.get("notionDatabaseID").toString().extractIdFromDatabaseReference()}")


    // Parses the parent's string form for an "id=" segment and stores that id without dashes as
    // "Parent". Nothing is stored when no such segment exists.
    val parentID = this.parent.toString().extractIdFromDatabaseReference()?.replace("-", "")

    if (this.parent.toString().extractIdFromDatabaseReference()?.replace("-", "") != null) {

        parentID?.let { parseObject.put("Parent", it) }
    }


    // Optional link to a parent Parse row, written only when the caller supplies it.
    if (newParentItem != null) {
        parseObject.put("ParentItem", newParentItem)
    }
    return parseObject

}

/**
 * Returns the first run of lowercase hex digits and dashes after "id=", for example
 * "DatabaseReference(id=12ab-34cd)" gives "12ab-34cd". It returns null when there is no match;
 * uppercase hex ends the match early.
 */
fun String.extractIdFromDatabaseReference(): String? {
    val idPattern = Regex("id=([a-f0-9-]+)")
    return idPattern.find(this)?.groupValues?.get(1)
}

/**
 * Saves without a callback, so a failed save is not reported to anyone.
 */
fun ParseObject.saveWithSanitization() {

    println("Should save new object in background")
    this.saveInBackground()
}

/**
 * Without a notionId on this object the query is not narrowed by id.
 */
fun ParseObject.saveIfIdUnique(forceSave: Boolean = false, callback: SaveCallback) {
    val query = ParseQuery<ParseObject>("NotionPage")
    this.get("notionId")?.let { notionId ->
        query.whereEqualTo("notionId", notionId)
    }

    // With forceSave, this object is saved and every other existing match is deleted. With no match,
    // this object is saved and the callback is called. Otherwise the first existing match is
    // re-saved, the rest are deleted, this object is not saved, and the callback is not called.
    query.findInBackground(FindCallback<ParseObject> { objects, e ->
        when {
            e != null -> callback.done(e)

            // In the forced branch the callback is not called, not even after the save.
            forceSave -> {
                saveWithSanitization()
                // This object's own row, when an earlier save of it is already among the matches, stays.
                ParseObject.deleteAllInBackground(objects.filter { it.objectId != objectId })
            }

            objects.isEmpty() -> {
                println("objects are empty, saving")
                // Only this branch, and the error branch, pass the caller's callback along.
                saveInBackground(callback)

            }

            objects.size > 0 -> {
                println("objects are more than 1, deleting")
                objects!!.first().saveInBackground()

                if (objects.size > 1) {
                    // There are duplicate items, delete them except the first one
                    for (i in 1 until objects.size) {
                        println("deleting object: ${objects[i]}")
                        objects[i].deleteInBackground()
                    }
                }
            }
        }

    })
}

    /**
     * Spaces are replaced before trim runs, so " Name " becomes "_Name_"; trim then removes only
     * other edge whitespace, such as tabs or newlines.
     */
    fun String.sanitizeKey(): String {
        // Replace disallowed characters with underscores or desired characters
        return this.replace("-", "_") // Replace hyphens with underscores
            .replace(" ", "_") // Replace spaces with underscores
            .trim()
    }

suspend fun adminConvertToParse(result: List<NotionPage>) {

    result.forEach { item ->
    }

}

/**
 * extension to use in android. to display image in UI
 */
 @Composable fun ParseNotionPage.CoverImage(modifier: Modifier = Modifier) {
    // Nothing is drawn when cover is null. Otherwise the cover value itself is passed to Coil as
    // the model and cropped to fill the width.
    this.cover?.let {
        AsyncImage(
            model = it,
            contentDescription = "Cover Image",
            modifier = modifier.fillMaxWidth(),
            contentScale = ContentScale.Crop,
        )
    }
}
