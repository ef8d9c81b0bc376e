/*
 * Serializable code block model: a language string plus its text as rich-text items.
 */
package org.jraf.klibnotion.internal.api.model.block

import kotlinx.serialization.Serializable
import org.jraf.klibnotion.internal.api.model.richtext.ApiRichText

@Serializable
internal data class ApiBlockCode(
    val language: String,
    val text: List<ApiRichText>,
)
