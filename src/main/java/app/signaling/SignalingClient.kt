/*
 * Declares the suspending operations a media signaling client offers: run sets up a transport from
 * TransportParams, send and receive attach outgoing and incoming tracks, and the stats and stop
 * methods act by local ID. create always builds a UnifiedPlan.
 */
package app.signaling

import kotlinx.coroutines.flow.MutableSharedFlow
import media.Options
import media.SctpCapabilities
import com.shepeliev.webrtckmp.RtcStatsReport
import rtp.Logger2
import rtp.RtpCapabilities

abstract class SignalingClient {
    companion object {
        fun create(logger: Logger2): SignalingClient {
            return UnifiedPlan(logger)
        }
    }

    /**
     * Default MutableSharedFlow has no replay or buffer, so emissions with no collector are
     * dropped and emit waits until every collector takes the value.
     */
    val eventFlow: MutableSharedFlow<Options> = MutableSharedFlow()

    abstract suspend fun close()

    abstract suspend fun getRtpCapabilities(): RtpCapabilities

    abstract suspend fun getTransportCapabilities(): SctpCapabilities

    abstract suspend fun getReceiverStats(localId: String): RtcStatsReport?

    abstract suspend fun getSenderStats(localId: String): RtcStatsReport?

    abstract suspend fun getTransportStats(): List<RtcStatsReport>

    abstract suspend fun receive(producerInfo: ProducerInfo): TrackBinding

    abstract suspend fun replaceTrack(trackRef: TrackRef)

    abstract suspend fun run(transportParams: TransportParams)

    abstract suspend fun send(producerConfig: ProducerConfig): ConsumerInfo

    abstract suspend fun setMaxSpatialLayer(consumerRef: ConsumerRef)

    abstract suspend fun setRtpEncodingParameters(dataChannelRef: DataChannelRef)

    abstract suspend fun stopReceiving(localId: String)

    /**
     * rtpId defaults to null, so callers may stop by local ID alone.
     */
    abstract suspend fun stopSending(localId: String, rtpId: String? = null)
}
