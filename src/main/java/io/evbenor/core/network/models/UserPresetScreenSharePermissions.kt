/*
 * Carries optional screen-share settings through kotlinx.serialization.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys leave fields null; frameRate is read from the key frame_rate.
 */
@Serializable
data class UserPresetScreenSharePermissions(
    val allow: Boolean? = null,
    val quality: String? = null,
    @SerialName("frame_rate")
    val frameRate: Int? = null
)
