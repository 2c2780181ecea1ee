/*
 * Groups two required VideoConfig settings, one for camera video and one for screen sharing.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class MediaConfig(
    val video: VideoConfig,
    val screenshare: VideoConfig,
)
