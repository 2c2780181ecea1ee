/*
 * Serializable waiting-room settings read from snake_case keys; both flags are mutable and default
 * to null when absent.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserPresetWaitingRoomTheme(
  @SerialName("is_enabled") var isEnabled: Boolean? = null,
  @SerialName("enable_preview") var enablePreview: Boolean? = null
)
