/*
 * Request body that serializes meetingId under the JSON key meeting_id.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class StartRecordingModel(
  @SerialName(value = "meeting_id")
  val meetingId: String
)
