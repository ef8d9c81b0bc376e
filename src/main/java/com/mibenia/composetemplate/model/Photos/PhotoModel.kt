/*
 * Maps the Parse class "Photos" to a typed subclass whose properties read and write the name,
 * quote, Tags and image fields. Each setter skips null, so assigning null leaves the stored value
 * unchanged.
 */
package com.mibenia.composetemplate.model.Photos

import com.parse.ParseClassName
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseQuery

@ParseClassName("Photos")
class PhotoModel: ParseObject() {

    /**
     * The empty companion lets query() below be declared as an extension on it.
     */
    companion object
    var name
        get() = getString("name")
        set(name) { if (name != null) put("name", name) }

    var quote
        get() = getString("quote")
        set(quote) { if (quote != null) put("quote", quote) }

    var tags
        get() = getList<String>("Tags")
        set(tags) { if (tags != null) put("Tags", tags) }


    var image: ParseFile?
        get() = this.getParseFile("image")
        set(image) { if (image != null) put("image", image) }
}
fun PhotoModel.Companion.query(): ParseQuery<PhotoModel> {
    return ParseQuery.getQuery(PhotoModel::class.java)
}
