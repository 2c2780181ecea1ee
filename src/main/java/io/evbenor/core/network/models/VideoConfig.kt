/*
 * Serializable video settings where quality and frame_rate are both required, having no defaults.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VideoConfig(val quality: String, @SerialName("frame_rate") val frameRate: Int)
