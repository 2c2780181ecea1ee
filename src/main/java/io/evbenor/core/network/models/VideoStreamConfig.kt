package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

/**
 * Largest number of video streams shown at once, per device kind.
 */
@Serializable
data class VideoStreamConfig(
    val mobile: Int,
    val desktop: Int,
)
