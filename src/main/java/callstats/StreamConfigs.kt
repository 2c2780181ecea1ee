package callstats

import callstats.events.TransportStatistics
import kotlinx.serialization.Serializable

/**
 * Counters of one video stream, sent or received.
 */
@Serializable
data class VideoConfig(
    val id: String,
    val ssrc: Double?,
    val bytesSent: Double?,
    val bytesReceived: Double?,
    val packetsSent: Double?,
    val packetsReceived: Double?,
)

/**
 * Counters of one audio stream, sent or received.
 */
@Serializable
data class AudioConfig(
    val id: String,
    val ssrc: Double?,
    val bytesSent: Double?,
    val bytesReceived: Double?,
    val packetsSent: Double?,
    val packetsReceived: Double?,
)

/**
 * What one transport's stats give: its streams by kind (null when none) and its own counters.
 */
class VideoPermissions(
    var video: List<VideoConfig>?,
    var audio: List<AudioConfig>?,
    val transportStatistics: TransportStatistics?,
)
