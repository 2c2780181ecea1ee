/*
 * Holds a live stream's playback address, read from the JSON key playback_url.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LiveStreamData(
    @SerialName("playback_url") val url: String,
)
