package app.controllers

import app.middleware.LogBridge
import app.middleware.MediaController
import app.signaling.ProducerConfig
import app.signaling.ProducerInfo
import com.shepeliev.webrtckmp.IceServer
import com.shepeliev.webrtckmp.MediaStream
import com.shepeliev.webrtckmp.MediaStreamTrack
import com.shepeliev.webrtckmp.RtpEncodingParameters
import com.shepeliev.webrtckmp.VideoStreamTrack
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import media.Device
import media.DtlsParameters
import media.IceCandidate
import media.IceParameters
import media.Options
import media.Transport
import observability.DyteLogger
import room.CreateTransport
import room.RouterCapability
import rtp.LocalRtpCodecParameters
import rtp.LocalRtpParameters
import rtp.RtcpParameters
import rtp.RtpCapabilities
import rtp.RtpMediaType
import signaling.ApiMethod
import socket.inbound.WebSocketConsumerControl
import socket.inbound.ConsumerModel
import app.middleware.MediaUtils

/**
 * The media of a room-node meeting, on the mediasoup-style client: the device is loaded with the
 * router's capabilities, one sending and one receiving transport are made through the room node,
 * self's microphone and camera (as the meeting config enables them) and self's screen share are
 * produced through the media soup controller, and each consumer the server opens is received and its
 * video handed to its participant.
 */
internal class RoomNodeMedia(private val container: MeetingController) : MediaController {
    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false }
    private val device = Device(LogBridge())
    private var sendTransport: Transport? = null
    // Consumers the server opens right after the join wait for this transport.
    private val recvTransport = CompletableDeferred<Transport>()
    private val tracks = HashMap<String, MediaStreamTrack>()
    // Self's producers on the server and their local ids on the sending transport, by kind ("screen" for the share).
    private val producers = HashMap<String, String>()
    private val localIds = HashMap<String, String>()
    // A toggle waits for the one before it, so an off that follows an on pauses what the on produced.
    private val sending = Mutex()

    suspend fun join() {
        try {
            val router: RouterCapability = container.roomNodeSocketService.sendMessageParsed(ApiMethod.GET_ROUTER_RTP_CAPABILITIES, null)
            if (!device.isLoaded) device.load(json.decodeFromJsonElement(RtpCapabilities.serializer(), router.rtpCapabilities!!))
            // The ICE servers of the REST API, as a socket-service join's transports get them.
            val iceServers = container.apiClient.getICEServers().iceServers.map { IceServer(listOf(it.url), it.username ?: "", it.credential ?: "") }
            sendTransport = createTransport(producing = true, iceServers)
            recvTransport.complete(createTransport(producing = false, iceServers))
            val config = container.metaController.getMediaConfig()
            if (config.enableAudio) setSending("audio", true)
            if (config.enableVideo) setSending("video", true)
        } catch (e: Exception) {
            DyteLogger.errorWithException("RoomNodeMedia::join", e)
            recvTransport.completeExceptionally(e)
        }
    }

    /** At leave: both transports' connections are closed. */
    suspend fun leave() = sending.withLock {
        sendTransport?.close()
        if (recvTransport.isCompleted) runCatching { recvTransport.await() }.getOrNull()?.close()
    }

    /**
     * Self's microphone or camera on or off: the first time on produces it, later the server's
     * microphone producer is paused or resumed and the others are told through the mute requests;
     * the camera's producer is closed when it goes off and made anew when it comes on, so the others
     * get a new consumer. Before the join has made a transport, nothing is sent.
     */
    suspend fun setSending(kind: String, on: Boolean): Boolean = sending.withLock {
        val producerId = producers[kind]
        if (producerId != null && kind == "video") {
            if (!on) close(kind)
        } else if (producerId != null) {
            container.roomNodeSocketService.sendMessage(if (on) ApiMethod.RESUME_PRODUCER else ApiMethod.PAUSE_PRODUCER, buildJsonObject { put("producerId", producerId) })
        } else if (on && sendTransport != null) {
            val media = container.platformUtilsProvider.mediaUtils as MediaUtils
            if (kind == "audio") media.createAudioTrack()?.let {
                container.selfController.selfParticipant.isAudioEnabled = true
                produce(it, media.getAudioStream())
            }
            else media.getOrCreateVideoTrack()?.let { track ->
                // The media soup controller produces a camera only while self's video is on.
                container.selfController.selfParticipant.isVideoEnabled = true
                container.selfController.selfParticipant.videoTrack = track
                produce(track, media.getVideoStream())
            }
        }
        if (kind == "audio" && producers[kind] != null) {
            container.roomNodeSocketService.sendMessage(if (on) ApiMethod.UN_MUTE_SELF_AUDIO else ApiMethod.MUTE_SELF_AUDIO, null)
        }
        true
    }

    /**
     * Self's screen, once the capture prompt is accepted, is produced as a screen share; self and
     * the others hear of it as in a socket-service meeting.
     */
    suspend fun startShareScreen() = sending.withLock {
        val self = container.selfController.selfParticipant
        val screen = (container.platformUtilsProvider.mediaUtils as MediaUtils).getScreenShareStream(container.selfController)
        if (screen == null || produce(screen.first, screen.second, screenShare = true) == null) {
            container.selfController.emitEvent { it.onScreenShareStartFailed("") }
            return@withLock
        }
        self.screenShareTrack = screen.first
        container.participantController.onPeerScreenShareStarted(self)
        container.selfController.emitEvent { it.onScreenShareStarted() }
    }

    /** Closes the share's producer and ends the capture (its service stops). */
    suspend fun stopShareScreen(): Boolean = sending.withLock {
        if (producers["screen"] == null) return@withLock false
        close("screen")
        val self = container.selfController.selfParticipant
        self.screenShareTrack = null
        (container.platformUtilsProvider.mediaUtils as MediaUtils).stopScreenShare()
        container.participantController.onPeerScreenSharedEnded(self)
        container.selfController.emitEvent { it.onScreenShareStopped() }
        true
    }

    /** Closes self's producer of [kind] on the server and stops sending its track. */
    private suspend fun close(kind: String) {
        container.getMediaSoupController().onProducerClose(producers.remove(kind)!!)
        localIds.remove(kind)?.let { sendTransport?.stopSending(it) }
    }

    private suspend fun createTransport(producing: Boolean, iceServers: List<IceServer>): Transport {
        val created: CreateTransport = container.roomNodeSocketService.sendMessageParsed(
            ApiMethod.CREATE_WEB_RTC_TRANSPORT, buildJsonObject { put("producing", producing); put("consuming", !producing) })
        val ice = json.decodeFromJsonElement(IceParameters.serializer(), created.iceParameters!!)
        val candidates = json.decodeFromJsonElement(ListSerializer(IceCandidate.serializer()), created.iceCandidates ?: JsonArray(emptyList()))
        val dtls = json.decodeFromJsonElement(DtlsParameters.serializer(), created.dtlsParameters!!)
        return if (producing) {
            device.createSendTransport(created.id, ice, candidates, dtls, iceServers = iceServers, onTransportEvent = { connect(created.id, it, true) })
        } else {
            device.createRecvTransport(created.id, ice, candidates, dtls, iceServers = iceServers, onProducerEvent = { _, event -> connect(created.id, event, false) })
        }
    }

    /** A transport's "@connect" hands its DTLS parameters to the server. */
    private fun connect(transportId: String, event: Any, sending: Boolean) {
        val options = event as? Options ?: return
        if (options.label != "@connect") return
        val dtls = json.encodeToString(DtlsParameters.serializer(), options.extras!!["dtlsParameters"] as DtlsParameters)
        val soup = container.getMediaSoupController()
        container.scope.launch {
            if (sending) soup.onSendTransportConnected(transportId, dtls) else soup.onReceiveTransportConnected(transportId, dtls)
        }
    }

    private suspend fun produce(track: MediaStreamTrack, stream: MediaStream?, screenShare: Boolean = false): String? {
        val transport = sendTransport ?: return null
        val sent = transport.produce(ProducerConfig(track, emptyList(), null, null, stream ?: MediaStream().also { it.addTrack(track) }))
        val kind = if (track is VideoStreamTrack) "video" else "audio"
        val id = container.getMediaSoupController().onProduce(transport.id, kind, toJson(sent.rtpParameters).toString(),
            buildJsonObject { put("peerId", container.selfController.selfParticipant.id); put("screenShare", screenShare) }.toString(), screenShare)
        if (id.isEmpty()) {
            transport.stopSending(sent.localId)
            return null
        }
        val key = if (screenShare) "screen" else kind
        producers[key] = id
        localIds[key] = sent.localId
        return id
    }

    override fun onNewConsumer(consumer: ConsumerModel, onDone: () -> Unit) {
        container.scope.launch {
            try {
                val model = consumer.consumer
                val kind = if (model.kind == "video") RtpMediaType.RTCRtpMediaTypeVideo else RtpMediaType.RTCRtpMediaTypeAudio
                val track = recvTransport.await().consume(ProducerInfo(model.id, kind, fromJson(model.rtpParameters!!))).track
                tracks[model.id] = track
                val participant = container.participantController.joinedParticipants.snapshot().firstOrNull { it.id == consumer.peerId }
                if (participant != null && track is VideoStreamTrack) {
                    val screenShare = consumer.appData?.let { json.parseToJsonElement(it).jsonObject["screenShare"]?.jsonPrimitive?.booleanOrNull } == true
                    if (screenShare) {
                        participant.screenShareTrack = track
                        container.participantController.onPeerScreenShareStarted(participant)
                    } else {
                        container.participantController.onParticipantVideoEnabled(participant, track)
                    }
                }
            } catch (e: Exception) {
                DyteLogger.errorWithException("RoomNodeMedia::onNewConsumer", e)
            }
            onDone()
        }
    }

    override fun onConsumerClosed(consumerClosed: WebSocketConsumerControl) {
        container.scope.launch { tracks.remove(consumerClosed.consumerId)?.stop() }
    }

    /** RTP parameters as the server reads them: mid, codecs, encodings (ssrc, rid) and rtcp cname. */
    private fun toJson(parameters: LocalRtpParameters) = buildJsonObject {
        parameters.mid?.let { put("mid", it) }
        put("codecs", json.encodeToJsonElement(ListSerializer(LocalRtpCodecParameters.serializer()), parameters.codecs))
        putJsonArray("encodings") {
            parameters.encodings.orEmpty().forEach { e -> addJsonObject { e.ssrc?.let { put("ssrc", it) }; e.rid?.let { put("rid", it) } } }
        }
        putJsonObject("rtcp") { parameters.rtcp?.cname?.let { put("cname", it) } }
    }

    private fun fromJson(parameters: JsonObject) = LocalRtpParameters(
        mid = parameters["mid"]?.jsonPrimitive?.contentOrNull,
        codecs = json.decodeFromJsonElement(ListSerializer(LocalRtpCodecParameters.serializer()), parameters["codecs"] ?: JsonArray(emptyList())).toMutableList(),
        encodings = (parameters["encodings"] as? JsonArray).orEmpty().map { RtpEncodingParameters(ssrc = it.jsonObject["ssrc"]?.jsonPrimitive?.longOrNull) },
        rtcp = RtcpParameters(cname = (parameters["rtcp"] as? JsonObject)?.get("cname")?.jsonPrimitive?.contentOrNull),
    )
}
