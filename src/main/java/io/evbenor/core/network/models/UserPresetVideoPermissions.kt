/*
 * Serializable video permission settings; every field defaults to null, so JSON missing any key
 * still decodes.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserPresetVideoPermissions(
  val allow: Boolean? = null,
  val quality: String? = null,
  @SerialName("frame_rate") val frameRate: Int? = null
)
