/*
 * Serializable holder for a child page block's title, mapped by kotlinx.serialization.
 */
package org.jraf.klibnotion.internal.api.model.block

import kotlinx.serialization.Serializable

@Serializable
internal data class ApiBlockChildPage(
    val title: String,
)
