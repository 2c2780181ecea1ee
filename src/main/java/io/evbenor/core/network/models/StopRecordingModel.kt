/*
 * Serializable request body with one required recordingAction string and no default.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class StopRecordingModel(val recordingAction: String)
