/*
 * Serializable envelope that nests a RecordingDataWrapper under a required data key.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class RecordingResponseWrapper(
  val data: RecordingDataWrapper
)
