@file:JvmName("QueryKt")

package com.mibenia.composetemplate.model.Query

import com.parse.FindCallback
import com.parse.ParseObject
import com.parse.ParseQuery

/**
 * Runs the query in the background and passes the result to [callback].
 */
fun <T : ParseObject> ParseQuery<T>.findInBackground(
    withPin: Boolean,
    localCallback: (MutableList<T>?, Exception?) -> Unit,
    callback: (List<T>?, Exception?) -> Unit
) {
    // callback always runs first and gets the result and error from Parse unchanged; both are
    // nullable.
    findInBackground(FindCallback<T> { queryResult, e ->
        callback(queryResult, e)

        if (withPin && queryResult != null) {

        }
    })
}
