package app.signaling

import kotlinx.coroutines.flow.MutableSharedFlow
import media.Options
import media.SctpCapabilities
import com.shepeliev.webrtckmp.RtcStatsReport
import rtp.Logger2
import rtp.RtpCapabilities

abstract class SignalingClient {
    companion object {
        /**
         * Always returns the UnifiedPlan implementation; callers only ever see the abstract type.
         */
        fun create(logger: Logger2): SignalingClient {
            return UnifiedPlan(logger)
        }
    }

    /**
     * With no replay or buffer, events emitted while nothing collects are dropped, and emit
     * suspends until every collector takes the value.
     */
    val eventFlow: MutableSharedFlow<Options> = MutableSharedFlow()

    abstract suspend fun connect()

    abstract suspend fun getRtpCapabilities(): RtpCapabilities

    abstract suspend fun getTransportCapabilities(): SctpCapabilities

    abstract suspend fun resumeConsumer(consumerId: String): RtcStatsReport?

    abstract suspend fun pauseConsumer(consumerId: String): RtcStatsReport?

    abstract suspend fun getProducers(): List<RtcStatsReport>

    abstract suspend fun produce(producerInfo: ProducerInfo): TrackBinding

    abstract suspend fun closeProducer(trackRef: TrackRef)

    abstract suspend fun createTransport(transportParams: TransportParams)

    abstract suspend fun produceTrack(producerConfig: ProducerConfig): ConsumerInfo

    abstract suspend fun resumeProducer(consumerRef: ConsumerRef)

    abstract suspend fun closeConsumer(dataChannelRef: DataChannelRef)

    abstract suspend fun pauseProducer(localId: String)

    abstract suspend fun stopSending(localId: String, rtpId: String? = null)
}
