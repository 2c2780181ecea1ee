package media

import app.signaling.ConsumerInfo
import app.signaling.ProducerConfig
import app.signaling.ProducerInfo
import app.signaling.SignalingClient
import app.signaling.TrackBinding
import app.signaling.TransportParams
import com.shepeliev.webrtckmp.IceServer
import com.shepeliev.webrtckmp.RtcConfiguration
import com.shepeliev.webrtckmp.RtcStatsReport
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import rtp.Logger2

/**
 * One transport to the media server in one direction: a signaling handler set up, in the
 * background, from the server's ICE, DTLS and SCTP parameters and the negotiated capabilities
 * (controller). The handler's events (connect, connection state) go to onEvent, or on a receiving
 * transport to onProducerEvent. Tracks are sent and received through the handler.
 */
class Transport(
    val direction: TransportDirection,
    val id: String,
    iceParameters: IceParameters,
    iceCandidates: List<IceCandidate>,
    dtlsParameters: DtlsParameters,
    sctpParameters: SctpParameters?,
    iceServers: List<IceServer>,
    rtcConfig: RtcConfiguration?,
    additionalSettings: MutableMap<String, Any>,
    proprietaryConstraints: Map<String, Any>,
    val appData: Map<String, Any>,
    controller: RtpCapabilities?,
    mediaSupport: MediaKindFlags,
    onEvent: ((Any) -> Unit)?,
    onProducerEvent: ((Any, Any) -> Unit)?,
    logger: Logger2
) {
    private val handler = SignalingClient.create(logger)
    private val scope = CoroutineScope(Dispatchers.Default)
    private val setup: Job

    init {
        // A receiving transport's events (its "@connect") go to the producer-event callback.
        handler.eventFlow.onEach { onEvent?.invoke(it) ?: onProducerEvent?.invoke(this, it) }.launchIn(scope)
        setup = scope.launch {
            handler.run(
                TransportParams(
                    direction, iceParameters, iceCandidates, dtlsParameters, sctpParameters, iceServers,
                    rtcConfig?.iceTransportPolicy, appData, proprietaryConstraints, controller
                )
            )
        }
    }

    /** Sends [config]'s track; the result holds its local id and the RTP parameters the server needs. */
    suspend fun produce(config: ProducerConfig): ConsumerInfo {
        setup.join()
        return handler.send(config)
    }

    /** Stops sending the track that [produce] sent under [localId]. */
    suspend fun stopSending(localId: String) {
        setup.join()
        handler.stopSending(localId)
    }

    /** Receives the track of a consumer the server made, from the consumer's RTP parameters. */
    suspend fun consume(info: ProducerInfo): TrackBinding {
        setup.join()
        return handler.receive(info)
    }

    /** Stats of the transport's connection, once it is set up. */
    suspend fun getStats(): List<RtcStatsReport> {
        setup.join()
        return handler.getTransportStats()
    }

    /** Ends the event collection and closes the handler's connection, once the transport is done with. */
    suspend fun close() {
        scope.cancel()
        handler.close()
    }
}
