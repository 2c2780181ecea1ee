/*
 * Each function returns the library's flow for one peer-connection event, unchanged.
 * TransceiverInit builds the library's RtpTransceiverInit from its three arguments, in the same
 * order.
 */
package hive.handlers

import com.shepeliev.webrtckmp.PeerConnection
import com.shepeliev.webrtckmp.RtpEncodingParameters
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

/**
 * Arguments pass straight through by position: direction, then stream ids, then send encodings. An
 * empty encodings list is passed on as it is.
 */
internal fun TransceiverInit(direction: RtpTransceiverDirection, streams: List<String>, sendEncodings: List<RtpEncodingParameters>) =
    RtpTransceiverInit(direction, streams, sendEncodings)
