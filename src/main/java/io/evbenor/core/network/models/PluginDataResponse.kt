/*
 * Holds one plugin record decoded from JSON. Every property is non-null and has no default, so
 * decoding fails if any key is missing. Timestamps stay as unparsed strings.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PluginDataResponse(
    val baseURL: String,
    val createdAt: String,
    val description: String,
    val id: String,
    val name: String,
    val organizationId: String,
    val picture: String,
    @SerialName("private") val private: Boolean,
    val published: Boolean,
    val staggered: Boolean,
    val tags: List<String>,
    val type: String,
    val updatedAt: String,
)
