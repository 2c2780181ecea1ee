// Stand-in of the WebRTC engine (com.shepeliev:webrtc-kmp): transceivers, senders, receivers and their
// parameters as plain objects kept by the stand-in PeerConnection; no media flows.
package com.shepeliev.webrtckmp

import java.util.UUID
import kotlin.random.Random

enum class RtpTransceiverDirection { SendRecv, SendOnly, RecvOnly, Inactive, Stopped }

class RtpEncodingParameters(
    var rid: String? = null,
    var active: Boolean = true,
    var bitratePriority: Double = 1.0,
    var maxBitrate: Int? = null,
    var minBitrate: Int? = null,
    var maxFramerate: Int? = null,
    var numTemporalLayers: Int? = null,
    var scaleResolutionDownBy: Double? = null,
    var ssrc: Long? = null,
)

class RtpParameters(val transactionId: String, val encodings: List<RtpEncodingParameters>)

class RtpTransceiverInit(
    val direction: RtpTransceiverDirection = RtpTransceiverDirection.SendRecv,
    val streamIds: List<String> = emptyList(),
    val sendEncodings: List<RtpEncodingParameters> = emptyList(),
)

class RtpSender internal constructor(track: MediaStreamTrack?, encodings: List<RtpEncodingParameters>) {
    val id: String = UUID.randomUUID().toString()
    var track: MediaStreamTrack? = track
        private set
    var parameters: RtpParameters = RtpParameters(UUID.randomUUID().toString(), encodings.ifEmpty { listOf(RtpEncodingParameters()) })
        private set

    /** Ssrc of the stream sent (and of its retransmissions), fixed for the sender's life. */
    internal val ssrc: Long = Random.nextLong(1, 0xFFFFFFFFL)
    internal val rtxSsrc: Long = Random.nextLong(1, 0xFFFFFFFFL)

    /**
     * Always accepts the track and returns true, unlike libwebrtc, which refuses a track whose
     * kind does not match the sender's.
     */
    fun replaceTrack(track: MediaStreamTrack?): Boolean {
        this.track = track
        return true
    }

    /**
     * Always stores the parameters and returns true, unlike libwebrtc, which can reject them, for
     * example when the number of encodings changes.
     */
    fun setParameters(parameters: RtpParameters): Boolean {
        this.parameters = parameters
        return true
    }
}

class RtpReceiver internal constructor(val track: MediaStreamTrack?) {
    val id: String = UUID.randomUUID().toString()
}

class RtpTransceiver internal constructor(
    val kind: MediaStreamTrackKind,
    var direction: RtpTransceiverDirection,
    val sender: RtpSender,
    val receiver: RtpReceiver,
    internal val streamIds: List<String>,
) {
    var mid: String? = null
        internal set
    var currentDirection: RtpTransceiverDirection? = null
        internal set
    var stopped: Boolean = false
        private set

    fun stop() {
        stopped = true
        direction = RtpTransceiverDirection.Stopped
    }
}

class TrackEvent(
    val receiver: RtpReceiver,
    val streams: List<MediaStream>,
    val track: MediaStreamTrack?,
    val transceiver: RtpTransceiver?,
)

class RtcStats(val timestampUs: Long, val type: String, val id: String, val members: Map<String, Any?>)

class RtcStatsReport(val stats: Map<String, RtcStats>) {
    override fun toString() = stats.values.joinToString(prefix = "RtcStatsReport(", postfix = ")") { "${it.type}:${it.members}" }
}
