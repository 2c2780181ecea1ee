/*
 * Decodes a participant-creation response: a success flag plus its data payload.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class CreateParticipantResponseWrapper(
  val success: Boolean,
  val data: CreateParticipantResponse,
)
