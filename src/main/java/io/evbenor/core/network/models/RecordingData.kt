/*
 * Serializable recording reference holding only a string id, visible only within its module.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class RecordingData(
    val id: String,
)
