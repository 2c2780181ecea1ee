/*
 * Bundles the direction, ICE, DTLS, SCTP and server settings that run needs for one transport;
 * trackInfo, transportConfig and extraOptions may each be null.
 */
package app.signaling

import media.DtlsParameters
import media.IceCandidate
import media.IceParameters
import media.RtpCapabilities
import media.SctpParameters
import media.TransportDirection
import com.shepeliev.webrtckmp.IceServer
import com.shepeliev.webrtckmp.IceTransportPolicy

/**
 * Argument of run. appData has no accessor; proprietaryConstraints is reachable only
 * through constraints.
 */
class TransportParams(
    val direction: TransportDirection,
    val iceParameters: IceParameters,
    val iceCandidates: List<IceCandidate>,
    val dtlsParameters: DtlsParameters,
    val trackInfo: SctpParameters?,
    val iceServers: List<IceServer>,
    val transportConfig: IceTransportPolicy?,
    private val appData: Any?,
    private val proprietaryConstraints: Map<String, Any?>,
    val extraOptions: RtpCapabilities?

) {
    /**
     * The getter runs on each read but returns the stored map itself, not a copy.
     */
    val constraints: Map<String, Any?> get() = proprietaryConstraints
}
