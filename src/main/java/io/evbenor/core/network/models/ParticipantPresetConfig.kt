/*
 * Kotlinx-serializable participant preset holding the view type, media settings and stream limits.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The max_video_streams JSON key decodes into a VideoStreamConfig object, not a plain number.
 */
@Serializable
data class ParticipantPresetConfig(
    @SerialName("view_type") val viewType: String,
    val media: MediaConfig,
    @SerialName("max_video_streams") val streamsConfig: VideoStreamConfig,
    @SerialName("max_screenshare_count") val maxScreenShareCount: Int,
)
