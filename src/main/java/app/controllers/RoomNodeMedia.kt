package app.controllers

import app.middleware.LogBridge
import app.middleware.MediaController
import app.signaling.ProducerConfig
import app.signaling.ProducerInfo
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
import socket.inbound.ConsumerClosedModel
import socket.inbound.ConsumerModel
import app.middleware.MediaUtils as EngineMediaUtils

/**
 * The media of a room-node meeting, on the mediasoup-style client: the device is loaded with the
 * router's capabilities, one sending and one receiving transport are made through the room node,
 * self's microphone and camera (as the meeting config enables them) are produced through the media
 * soup controller, and each consumer the server opens is received and its video handed to its
 * participant.
 */
internal class RoomNodeMedia(private val container: MeetingController) : MediaController {
    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false }
    private val device = Device(LogBridge())
    private var sendTransport: Transport? = null
    // Consumers the server opens right after the join wait for this transport.
    private val recvTransport = CompletableDeferred<Transport>()
    private val tracks = HashMap<String, MediaStreamTrack>()
    // Self's producers on the server, by kind.
    private val producers = HashMap<String, String>()
    // A toggle waits for the one before it, so an off that follows an on pauses what the on produced.
    private val sending = Mutex()

    suspend fun join() {
        try {
            val router: RouterCapability = container.roomNodeSocketService.sendMessageParsed(ApiMethod.GET_ROUTER_RTP_CAPABILITIES, null)
            if (!device.isLoaded) device.load(json.decodeFromJsonElement(RtpCapabilities.serializer(), router.rtpCapabilities!!))
            sendTransport = createTransport(producing = true)
            recvTransport.complete(createTransport(producing = false))
            val config = container.metaController.getMediaConfig()
            if (config.enableAudio) setSending("audio", true)
            if (config.enableVideo) setSending("video", true)
        } catch (e: Exception) {
            DyteLogger.errorWithException("RoomNodeMedia::join", e)
        }
    }

    /**
     * Self's microphone or camera on or off: the first time on produces it, later the server's
     * producer is paused or resumed. Before the join has made a transport, nothing is sent.
     */
    suspend fun setSending(kind: String, on: Boolean): Boolean = sending.withLock {
        val producerId = producers[kind]
        if (producerId != null) {
            container.roomNodeSocketService.sendMessage(if (on) ApiMethod.RESUME_PRODUCER else ApiMethod.PAUSE_PRODUCER, buildJsonObject { put("producerId", producerId) })
        } else if (on && sendTransport != null) {
            val media = container.platformUtilsProvider.getMediaUtils() as EngineMediaUtils
            if (kind == "audio") media.createAudioTrack()?.let { produce(it, media.getAudioStream()) }
            else media.getOrCreateVideoTrack()?.let { track ->
                // The media soup controller produces a camera only while self's video is on.
                container.selfController.selfParticipant.videoEnabled = true
                container.selfController.selfParticipant.videoTrack = track
                produce(track, media.getVideoStream())
            }
        }
        true
    }

    private suspend fun createTransport(producing: Boolean): Transport {
        val created: CreateTransport = container.roomNodeSocketService.sendMessageParsed(
            ApiMethod.CREATE_WEB_RTC_TRANSPORT, buildJsonObject { put("producing", producing); put("consuming", !producing) })
        val ice = json.decodeFromJsonElement(IceParameters.serializer(), created.iceParameters!!)
        val candidates = json.decodeFromJsonElement(ListSerializer(IceCandidate.serializer()), created.iceCandidates ?: JsonArray(emptyList()))
        val dtls = json.decodeFromJsonElement(DtlsParameters.serializer(), created.dtlsParameters!!)
        return if (producing) {
            device.createSendTransport(created.id, ice, candidates, dtls, onTransportEvent = { connect(created.id, it, true) })
        } else {
            device.createRecvTransport(created.id, ice, candidates, dtls, onProducerEvent = { _, event -> connect(created.id, event, false) })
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

    private suspend fun produce(track: MediaStreamTrack, stream: MediaStream?) {
        val transport = sendTransport ?: return
        val sent = transport.produce(ProducerConfig(track, emptyList(), null, null, stream ?: MediaStream().also { it.addTrack(track) }))
        val kind = if (track is VideoStreamTrack) "video" else "audio"
        val id = container.getMediaSoupController().onProduce(transport.id, kind, toJson(sent.rtpParameters).toString(),
            buildJsonObject { put("peerId", container.selfController.selfParticipant.id); put("screenShare", false) }.toString(), false)
        if (id.isNotEmpty()) producers[kind] = id
    }

    override fun onNewConsumer(consumer: ConsumerModel, onDone: () -> Unit) {
        container.scope.launch {
            try {
                val model = consumer.consumer
                val kind = if (model.kind == "video") RtpMediaType.RTCRtpMediaTypeVideo else RtpMediaType.RTCRtpMediaTypeAudio
                val track = recvTransport.await().consume(ProducerInfo(model.id, kind, fromJson(model.rtpParameters!!))).track
                tracks[model.id] = track
                val participant = container.participantController.joinedParticipants.items().firstOrNull { it.id == consumer.peerId }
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

    override fun onConsumerClosed(consumerClosed: ConsumerClosedModel) {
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
