package hive.handlers

import com.shepeliev.webrtckmp.IceServer
import com.shepeliev.webrtckmp.IceTransportPolicy
import com.shepeliev.webrtckmp.RtpTransceiverDirection
import com.shepeliev.webrtckmp.TrackEvent

/**
 * type is the direction of the handler. extra holds settings that override the typed ones
 * (iceServers, iceTransportPolicy, bundlePolicy, rtcpMuxPolicy).
 */
class InitOptions(
    val type: RtpTransceiverDirection,
    val extra: Map<String, Any?>?,
    val iceServers: List<IceServer>?,
    val iceTransportPolicy: IceTransportPolicy?,
    val onTrack: suspend (TrackEvent) -> Unit
)
