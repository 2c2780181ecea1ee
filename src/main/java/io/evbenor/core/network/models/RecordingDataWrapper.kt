/*
 * Serializable wrapper that places a RecordingData object under the JSON key recording.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class RecordingDataWrapper(
    val recording: RecordingData,
)
