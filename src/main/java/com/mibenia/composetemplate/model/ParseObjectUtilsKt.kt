package com.mibenia.composetemplate.model

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import com.mibenia.composetemplate.model.User.User
import com.parse.ParseFile
import com.parse.ParseObject
import java.io.ByteArrayOutputStream
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Function for safe fetch in background
fun ParseObjectUtils.Companion.safeFetchInBackground(parseObject: ParseObject, callback: (ParseObject, Exception?) -> Unit) {
    // An object with any loaded keys counts as fetched, so the callback runs at once with no error
    // and no network call.
    if (!parseObject.keySet().isEmpty()) {
        callback(parseObject, null)
        return
    }
    // The fetch starts inside an IO coroutine, and the callback runs on whatever thread the Parse
    // SDK delivers its result.
    CoroutineScope(Dispatchers.IO).launch {
        parseObject.fetchInBackground<ParseObject> { obj, e ->
            callback(obj, e as Exception?)
        }
    }
}

// Returns the object if it is the current user or already has data, otherwise null
fun <T: ParseObject> T?.safeObject() : T? {
    // This compares by objectId, so the current user is returned even with no keys loaded. A null
    // receiver with no current user also matches and returns null.
    if (this?.objectId == User.current()?.objectId) {
        return this
    }
    if (this?.keySet()?.isEmpty() == false) {
        return this
    }
    return null
}

// Extension function for ParseObject to perform safe fetch in background
fun ParseObject.safeFetchInBackground(callback: (ParseObject, Exception?) -> Unit) {
    ParseObjectUtils.safeFetchInBackground(this, callback)
}

// Function to create ParseFile from URI
fun ParseObjectUtils.Companion.createParseFile(uri: Uri, context: Context, callback: (ParseFile) -> Unit) {
    // If the stream cannot be opened, the callback is never invoked.
    val inputStream: InputStream? = context.contentResolver.openInputStream(uri)
    inputStream?.let {
        val data = it.readBytes()
        it.close()
        return callback(ParseFile("image.jpg", data))
    }
}

fun ImageBitmap.parseFile() : ParseFile {
    val image = asAndroidBitmap()
    val byteArrayOutputStream = ByteArrayOutputStream()
    // The bitmap is encoded as JPEG at quality 50, which keeps uploads small at some cost to
    // detail.
    image.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream)
    val data = byteArrayOutputStream.toByteArray()
    byteArrayOutputStream.close()
    return ParseFile("image", data)
}
fun getAspectRatio(imageBitmap: ImageBitmap) : Double {
    val width = imageBitmap.width
    val height = imageBitmap.height
    // Height divided by width, e.g. 1080 wide and 1920 high gives about 1.78. A zero width yields
    // Infinity or NaN instead of throwing.
    return height.toDouble() / width
}

fun ParseFile.saveWithProgress(
    progressCallback: (Int) -> Unit,
    saveCallback: (ParseFile, Exception?) -> Unit
) {
    saveInBackground({ exception ->
        // This is the SaveCallback, called once the file has been saved.
        saveCallback(this, exception)
    }, { percentDone ->
        // This is the ProgressCallback, reporting the percentage done.
        progressCallback(percentDone)
    })
}
