/*
 * Contract for loading an object's data asynchronously, reporting a result or an exception through
 * the callback.
 */
package com.mibenia.composetemplate.model

import com.parse.ParseObject

interface SafeFetch {
    fun safeFetchInBackground(callback: (ParseObject?, Exception?) -> Unit)
}
