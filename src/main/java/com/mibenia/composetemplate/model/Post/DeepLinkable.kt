/*
 * Contract for objects that produce a deep-link string and carry a backing ParseObject.
 */
package com.mibenia.composetemplate.model.Post

import com.parse.ParseObject

interface DeepLinkable {
    fun deepLink(): String
    var data:ParseObject
}
