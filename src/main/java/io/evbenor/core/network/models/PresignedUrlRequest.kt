/*
 * Serializable request naming a room; filename is nullable and may be omitted.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class PresignedUrlRequest(
    val roomName: String,
    val filename: String?,
)
