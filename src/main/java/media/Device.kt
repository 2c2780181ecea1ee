/*
 * Negotiates RTP capabilities once through load, then builds send and receive transports from the
 * stored result. load validates the router capabilities and asks a short-lived signaling client
 * for local RTP and transport capabilities. It negotiates them and records which media kinds can
 * be sent, and only its last step sets the loaded flag. The providers, canProduce and
 * createTransport each check that flag and throw until load has succeeded. The two public create
 * methods differ only in direction and in which callback they forward, and each new transport is
 * announced on a shared event flow.
 */
package media

import app.signaling.SignalingClient
import kotlinx.coroutines.flow.MutableSharedFlow
import com.shepeliev.webrtckmp.IceServer
import com.shepeliev.webrtckmp.RtcConfiguration
import rtp.Logger2
import rtp.RtpCapabilities
import rtp.RtpMediaType

class Device(private val logger: Logger2) {
    private var loaded: Boolean = false
    /**
     * Negotiated capabilities from load, handed to every transport as its controller; null until
     * load reaches that step.
     */
    private var mediasoupDevice: media.RtpCapabilities? = null
    private var rtpCapabilities: RtpCapabilities? = null
    /**
     * Which of audio and video can be sent; it is read with a non-null assertion, which holds
     * because load assigns it before setting loaded.
     */
    private var mediaSupport: MediaKindFlags? = null
    private var transport: SctpCapabilities? = null
    /**
     * Created with no replay and no buffer, so emit suspends until current subscribers take the
     * event, and an event emitted with no subscribers is lost.
     */
    private val events: MutableSharedFlow<Options> = MutableSharedFlow()

    /**
     * The check runs on each call, not at construction, so the lambda can be handed out early and
     * throws only if invoked before load finishes; the private setter lets outside code read it
     * but not replace it.
     */
    var deviceProvider: () -> RtpCapabilities? = {
        if (!this.isLoaded) {
            throw Exception("not loaded")
        }
        this.rtpCapabilities
    }
        private set

    private var transportProvider: () -> SctpCapabilities? = {
        if (!this.isLoaded) {
            throw Exception("not loaded")
        }
        this.transport
    }

    val isLoaded: Boolean get() = this.loaded

    private suspend fun createTransport(
        direction: TransportDirection,
        id: String,
        iceParameters: IceParameters,
        iceCandidates: List<IceCandidate>,
        dtlsParameters: DtlsParameters,
        sctpParameters: SctpParameters? = null,
        iceServers: List<IceServer> = emptyList(),
        rtcConfig: RtcConfiguration? = null,
        additionalSettings: Map<String, Any> = emptyMap(),
        proprietaryConstraints: Map<String, Any> = emptyMap(),
        appData: Map<String, Any> = emptyMap(),
        onTransportEvent: ((Any) -> Unit)? = null,
        onProducerEvent: ((Any, Any) -> Unit)? = null
    ): Transport {
        if (!this.loaded) {
            throw Exception("not loaded")
        }

        // toMutableMap gives the transport its own map, so changes it makes to its settings do not
        // reach the caller's map.
        val transport = Transport(
            direction = direction,
            id = id,
            iceParameters = iceParameters,
            iceCandidates = iceCandidates,
            dtlsParameters = dtlsParameters,
            sctpParameters = sctpParameters,
            iceServers = iceServers,
            rtcConfig = rtcConfig,
            additionalSettings = additionalSettings.toMutableMap(),
            proprietaryConstraints = proprietaryConstraints,
            appData = appData,
            controller = this.mediasoupDevice,
            mediaSupport = this.mediaSupport!!,
            onEvent = onTransportEvent,
            onProducerEvent = onProducerEvent,
            logger = logger
        )

        // Emitted before returning, so with a slow subscriber the caller waits here until the
        // event is taken.
        events.emit(Options("newtransport", mapOf("transport" to transport)))

        return transport
    }

    suspend fun createRecvTransport(
        id: String,
        iceParameters: IceParameters,
        iceCandidates: List<IceCandidate>,
        dtlsParameters: DtlsParameters,
        sctpParameters: SctpParameters? = null,
        iceServers: List<IceServer> = emptyList(),
        rtcConfig: RtcConfiguration? = null,
        additionalSettings: Map<String, Any> = emptyMap(),
        proprietaryConstraints: Map<String, Any> = emptyMap(),
        appData: Map<String, Any> = emptyMap(),
        onProducerEvent: ((Any, Any) -> Unit)? = null
    ): Transport {
        this.logger.info("AcmeMediaClient | Creating recv transport")

        // onTransportEvent is not passed on, so receive transports get it as null.
        return this.createTransport(
            direction = TransportDirection.recv,
            id = id,
            iceParameters = iceParameters,
            iceCandidates = iceCandidates,
            dtlsParameters = dtlsParameters,
            sctpParameters = sctpParameters,
            iceServers = iceServers,
            rtcConfig = rtcConfig,
            additionalSettings = additionalSettings,
            proprietaryConstraints = proprietaryConstraints,
            appData = appData,
            onProducerEvent = onProducerEvent
       )
    }

    suspend fun createSendTransport(
        id: String,
        iceParameters: IceParameters,
        iceCandidates: List<IceCandidate>,
        dtlsParameters: DtlsParameters,
        sctpParameters: SctpParameters? = null,
        iceServers: List<IceServer> = emptyList(),
        rtcConfig: RtcConfiguration? = null,
        additionalSettings: Map<String, Any> = emptyMap(),
        proprietaryConstraints: Map<String, Any> = emptyMap(),
        appData: Map<String, Any> = emptyMap(),
        onTransportEvent: ((Any) -> Unit)? = null,
       ): Transport {
        this.logger.info("AcmeMediaClient | Creating send transport")

        // onProducerEvent is not passed on, so send transports get it as null.
        return this.createTransport(
            direction = TransportDirection.send,
            id = id,
            iceParameters = iceParameters,
            iceCandidates = iceCandidates,
            dtlsParameters = dtlsParameters,
            sctpParameters = sctpParameters,
            iceServers = iceServers,
            rtcConfig = rtcConfig,
            additionalSettings = additionalSettings,
            proprietaryConstraints = proprietaryConstraints,
            appData = appData,
            onTransportEvent = onTransportEvent
        )
    }

    @Throws(Exception::class)
    fun canProduce(kind: RtpMediaType): Boolean {
        if (!this.loaded) {
            throw Exception("Device not loaded")
        }

        // Only audio and video pass; any other media type throws instead of returning false.
        if (kind != RtpMediaType.RTCRtpMediaTypeAudio && kind != RtpMediaType.RTCRtpMediaTypeVideo) {
            throw Exception("Invalid kind ${RtpMediaType.nameOf(kind)}")
        }

        return this.mediaSupport?.isEnabledFor(kind)!!
    }

    suspend fun load(routerCapabilities: RtpCapabilities) {
        // Declared outside the try so the catch can close it when a later step fails.
        var signalingClient: SignalingClient? = null

        try {
            // Thrown inside the try while the client is still null, so the catch closes nothing
            // and only rethrows.
            if (this.loaded) {
                this.logger.warn("AcmeMediaClient | Mediasoup device already loaded")
                throw Exception("Mediasoup device already loaded")
            }

            RtpNegotiation.validateCapabilities(routerCapabilities)

            signalingClient = SignalingClient.create(this.logger)

            val rtpCapabilities = signalingClient.getRtpCapabilities()

            RtpNegotiation.validateCapabilities(rtpCapabilities)

            val negotiatedCapabilities =
                RtpNegotiation.getNegotiatedCapabilities(rtpCapabilities, routerCapabilities)

            // Fields assigned from here on stay set if a later step throws, but loaded stays
            // false, so the guards still refuse use and load can be called again.
            this.mediasoupDevice = negotiatedCapabilities

            // For example, negotiated capabilities with an audio codec but no video codec give
            // audioEnabled true and videoEnabled false, and canProduce then returns false for
            // video.
            val canSendAudio =
                RtpNegotiation.hasCodecOfKind(RtpMediaType.RTCRtpMediaTypeAudio, negotiatedCapabilities)
            val canSendVideo =
                RtpNegotiation.hasCodecOfKind(RtpMediaType.RTCRtpMediaTypeVideo, negotiatedCapabilities)

            this.mediaSupport = MediaKindFlags(audioEnabled = canSendAudio, videoEnabled = canSendVideo)


            val remoteCapabilities = RtpNegotiation.toRemoteCapabilities(negotiatedCapabilities)
            this.rtpCapabilities = remoteCapabilities
            RtpNegotiation.validateCapabilities(remoteCapabilities)

            val transportCapabilities = signalingClient.getTransportCapabilities()
            this.transport = transportCapabilities
            RtpNegotiation.validateStreamsInfo(transportCapabilities)

            // Set only after every validation has passed, so this is the one point where the
            // guards start to allow use.
            this.loaded = true

            signalingClient?.close()

            this.logger.info("AcmeMediaClient | Device loaded successfully")
        } catch (error: Throwable) {
            // Closes the client on any failure, then rethrows the original error unchanged.
            signalingClient?.close()

            throw error
        }
    }
}
