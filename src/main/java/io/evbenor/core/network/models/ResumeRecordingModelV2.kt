/*
 * Serializable request body that carries one required action string.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class ResumeRecordingModelV2(
  val action: String
)
