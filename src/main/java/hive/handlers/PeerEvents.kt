package hive.handlers

import app.sdp.Fmtp
import app.sdp.RtcpFb
import app.sdp.Rtpmap
import app.sdp.Ssrc
import com.shepeliev.webrtckmp.PeerConnection
import com.shepeliev.webrtckmp.RtpEncodingParameters
import com.shepeliev.webrtckmp.RtpReceiver
import com.shepeliev.webrtckmp.RtpSender
import com.shepeliev.webrtckmp.RtpTransceiverDirection
import com.shepeliev.webrtckmp.RtpTransceiverInit
import com.shepeliev.webrtckmp.onDataChannel
import com.shepeliev.webrtckmp.onIceCandidate
import com.shepeliev.webrtckmp.onIceConnectionStateChange
import com.shepeliev.webrtckmp.onIceGatheringStateChange
import com.shepeliev.webrtckmp.onNegotiationNeeded
import com.shepeliev.webrtckmp.onTrack

/**
 * The event flows of a peer connection, by the names the handlers use.
 */
internal object PeerEvents {
    fun iceConnectionState(pc: PeerConnection) = pc.onIceConnectionStateChange
    fun iceCandidate(pc: PeerConnection) = pc.onIceCandidate
    fun negotiationNeeded(pc: PeerConnection) = pc.onNegotiationNeeded
    fun iceGatheringState(pc: PeerConnection) = pc.onIceGatheringStateChange
    fun dataChannel(pc: PeerConnection) = pc.onDataChannel
    fun trackEvents(pc: PeerConnection) = pc.onTrack
}

internal fun TransceiverInit(direction: RtpTransceiverDirection, streams: List<String>, sendEncodings: List<RtpEncodingParameters>) =
    RtpTransceiverInit(direction, streams, sendEncodings)

internal suspend fun PeerConnection.getReceiverStats(receiver: RtpReceiver) = getStats(receiver)

internal suspend fun PeerConnection.getSenderStats(sender: RtpSender) = getStats(sender)

// The SDP record fields by the names the handlers use.
internal val Ssrc.ssrc: Long get() = id
internal val Rtpmap.name: String get() = encodingName
internal val Rtpmap.payload: Int get() = payloadType
internal val RtcpFb.payload: Int get() = payloadType
internal val Fmtp.payload: Int get() = payloadType
internal val Fmtp.param: String get() = config
