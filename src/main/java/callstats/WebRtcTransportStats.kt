/*
 * Describes one snapshot of WebRTC transport statistics; every field is nullable, and only the
 * round-trip and bitrate values can be reassigned.
 */
package callstats

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName fixes this class's serialized type name, independent of its Kotlin package.
 */
@Serializable
@SerialName("io.evbenor.callstats.WebRtcTransportStats")
data  class WebRtcTransportStats (
    val bytesReceived: Double?,
    val bytesSent: Double?,
    var roundTripTime: Double?,
    var totalRoundTripTime: Double?,
    var availableOutgoingBitrate: Double?,
    val dtlsCipher: String?,
    val dtlsState: String?,
    val iceRole: String?,
    val packetsReceived: Double?,
    val packetsSent: Double?,
) {
}
