package com.mibenia.composetemplate.model.Notion.Page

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
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jraf.klibnotion.model.base.EmojiOrFile
import org.jraf.klibnotion.model.emoji.Emoji
import org.jraf.klibnotion.model.file.File

fun EmojiOrFile?.getEmoji(): String? {
    return (this as? Emoji)?.value;
}

fun EmojiOrFile?.getImageUrl(): String? {
    return (this as? File)?.url;
}

suspend fun NotionPage.Companion.defaultPage(): NotionPage {

    return NotionPage(Notion.shared.pages.getPage(databaseType.defaultPageId))

}

suspend fun NotionPage.Companion.getPageForID(id: String): NotionPage {

    return NotionPage(Notion.shared.pages.getPage(id))

}

fun NotionPage.getAllKeys(): Map<String, Any?> {
    val map = mutableMapOf<String, Any?>()

    // If two properties share a name, the later one overwrites the earlier.
    for (value in propertyValues) {
        map[value.name] = value.value
    }

    return map

}

fun NotionPage.getSubclassName(): String {
    // simpleName is null for anonymous classes, hence the fallback.
    return this::class.simpleName ?: "NotionPage"
}


suspend fun saveImageUrlAsParseFile(imageUrl: String, callback: (String?, ParseException?) -> Unit) {
    withContext(Dispatchers.IO) {
        try {
            // Download the image from the URL
            val url = URL(imageUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val inputStream = connection.inputStream
            val bitmap = BitmapFactory.decodeStream(inputStream)
            inputStream.close()

            // Convert the Bitmap to a byte array
            val byteArrayOutputStream = ByteArrayOutputStream()
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
            val imageData = byteArrayOutputStream.toByteArray()

            // Create the ParseFile and save it in the background
            val parseFile = ParseFile("image.png", imageData)
            // The callback runs when Parse finishes the save, not inside this withContext block.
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

        }
    }


}

fun NotionPage.convertToParseObject(databaseID: String, subclassName: String? = null, newParentItem: String? = null): ParseObject {

    val parseObject = ParseObject("NotionPage")


    this.getAllKeys().forEach { (key, value) ->
        if (value != null) {
            // Null property values are skipped, and a null result from the converter also leaves
            // the key out. Keys are sanitized before they are stored.
            ValueConverter.convert(key, value, this, parseObject)?.let { parseObject.put(key.sanitizeKey(), it) }
        }
    }



    // An explicit subclassName takes precedence over the runtime class name.
    parseObject.put("subclassName", subclassName ?: this.getSubclassName())

    println(parseObject)

    for (key in parseObject.keySet()) {
    }

    // Get the emoji or image URL from the page icon
    val imageUrl = this.icon?.getEmoji()
    // An icon is either an emoji or a file, never both, so at most one of the two branches writes
    // "icon".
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
                        parseObject.saveInBackground()
                    }
                } else {
                    // Handle the error
                    println("Error saving image: ${e.localizedMessage}")
                }
            }
        }
    }


    val coverImageURL = (this.cover as EmojiOrFile?).getImageUrl()
    if (coverImageURL != null) {

        // Save the image URL as a ParseFile in the background and obtain its URL
        CoroutineScope(Dispatchers.IO).launch {
            saveImageUrlAsParseFile(coverImageURL) { savedImageUrl, e ->
                if (e == null) {
                    if (savedImageUrl != null) {
                        // Put the saved image URL in parseObject
                        parseObject.put("cover", savedImageUrl)
                        // The uploaded cover URL is written under both "cover" and
                        // "CoverImageUrl".
                        parseObject.put("CoverImageUrl", savedImageUrl)
                        parseObject.saveInBackground()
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
    // Hyphens are stripped so this matches the form of notionId that saveIfIdUnique queries on;
    // Parent below is stored in the same form.
    parseObject.put("notionId", this.id.replace("-", ""))

    parseObject.put("notionDatabaseID", databaseID)
    println("Parse Object Created from Notion page ${parseObject.get("notionDatabaseID").toString().extractIdFromDatabaseReference()}")


    // The parent's string form is parsed, so Parent is set only when that text contains an "id="
    // followed by lowercase hex and hyphens.
    val parentID = this.parent.toString().extractIdFromDatabaseReference()?.replace("-", "")

    if (this.parent.toString().extractIdFromDatabaseReference()?.replace("-", "") != null) {

        parentID?.let { parseObject.put("Parent", it) }
    }


    if (newParentItem != null) {
        parseObject.put("ParentItem", newParentItem)
    }
    return parseObject

}

fun String.extractIdFromDatabaseReference(): String? {
    // Only the first match is taken, and uppercase hex does not match; for example
    // "Parent(id=ab12-cd34)" gives "ab12-cd34".
    val idPattern = Regex("id=([a-f0-9-]+)")
    return idPattern.find(this)?.groupValues?.get(1)
}

fun ParseObject.saveWithSanitization() {

    println("Should save new object in background")
    this.saveInBackground()
}

fun ParseObject.saveIfIdUnique(forceSave: Boolean = false, callback: SaveCallback) {
    // Without a notionId the query has no constraint, so it matches every NotionPage row.
    val query = ParseQuery<ParseObject>("NotionPage")
    this.get("notionId")?.let { notionId ->
        query.whereEqualTo("notionId", notionId)
    }

    // With forceSave, this object is saved and every existing match is deleted. With no match,
    // this object is saved and the callback is called. Otherwise the first existing match is
    // re-saved, the rest are deleted, this object is not saved, and the callback is not called.
    query.findInBackground(FindCallback<ParseObject> { objects, e ->
        when {

            forceSave -> {
                saveWithSanitization()
                ParseObject.deleteAllInBackground(objects)
            }

            objects.isEmpty() -> {
                println("objects are empty, saving")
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
     * For example "Due date-1" becomes "Due_date_1".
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
    // Nothing is drawn when there is no cover.
    this.cover?.let {
        AsyncImage(
            model = it,
            contentDescription = "Cover Image",
            modifier = modifier.fillMaxWidth(),
            contentScale = ContentScale.Crop,
        )
    }
}
