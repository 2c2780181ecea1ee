/*
 * Serializable envelope that holds RecordingData directly under a required data key.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class RecordingResponseWrapperV2(
  val data: RecordingData
)
