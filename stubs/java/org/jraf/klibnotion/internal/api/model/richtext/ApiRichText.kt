// Stands in for klibnotion's ApiRichText (one element of a Notion rich text array as JSON).
package org.jraf.klibnotion.internal.api.model.richtext

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ApiRichText(
    @SerialName("plain_text") val plainText: String = "",
    val href: String? = null,
)
