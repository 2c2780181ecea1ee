/*
 * Relays WebRTC transport and producer events to the room node socket as PRODUCE,
 * CONNECT_WEB_RTC_TRANSPORT and CLOSE_PRODUCER messages, and keeps the consumers reported to it
 * for lookup by id. onProduce records the produce data for the kind and calls sendUnmuteMessage,
 * which sends PRODUCE and reads the producer id back from the parsed reply. Socket work runs in
 * controllerScope, either through withContext or through launches that return at once. The video
 * producer id is kept until onProducerClose gets that id.
 */
package app.controllers

import app.api.HttpClientHolder

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import observability.DyteLogger
import signaling.ApiMethod
import socket.inbound.Consumer
import socket.inbound.ConsumerModel
import socket.inbound.WebSocketProducerConnect

internal class MediaSoupController(controllerContainer: MeetingComponents) :
    AbstractPermissionController(controllerContainer), ControllerInterface2, ConsumerController {
    private lateinit var _produceDataVideo: ProduceData
    private lateinit var _produceDataAudio: ProduceData
    /**
     * Null until a PRODUCE reply is stored; an empty string means sendUnmuteMessage failed.
     */
    private var _videoProducerId: String? = null
    private var _audioProducerId: String? = null
    override fun getVideoProducerId(): String? {
        return _videoProducerId
    }

    override suspend fun onProduce(
        transportId: String,
        kindOverride: String?,
        rtpParameters: String,
        appData: String,
        isScreenshare: Boolean,
    ): String {
        return withContext(controllerScope.coroutineContext) {
            // Only camera video takes this branch; screenshare video and every other kind,
            // including a null kindOverride, go to the else branch.
            if (kindOverride == "video" && !isScreenshare) {
                _produceDataVideo = ProduceData(transportId, kindOverride, rtpParameters, appData)

                // Video is only produced right away when the local participant has it enabled.
                if (controllerContainer.selfController.selfParticipant.isVideoEnabled) {
                    _videoProducerId = sendUnmuteMessage(_produceDataVideo)
                }

                // This is an empty string when no producer was created, for example when video is
                // disabled. An id from an earlier call stays until its producer is closed.
                _videoProducerId ?: ""
            } else {
                // Unlike camera video, this path sends PRODUCE with no check of the participant's
                // enabled state.
                _produceDataAudio = ProduceData(transportId, kindOverride, rtpParameters, appData)

                _audioProducerId = sendUnmuteMessage(_produceDataAudio)

                _audioProducerId ?: ""
            }
        }
    }

    private suspend fun sendUnmuteMessage(producerData: ProduceData): String {
        // A null appData throws here, before the try, so the error reaches the caller of onProduce
        // instead of being logged; malformed JSON in rtpParameters or appData below does the same.
        val appData = requireNotNull(producerData.appData) { "appData must be non-null" }
        val content = HashMap<String, JsonElement>()
        content["transportId"] = JsonPrimitive(producerData.transportId)
        content["rtpParameters"] = HttpClientHolder.jsonFormat.parseToJsonElement(producerData.rtpParameters)
        content["kind"] = JsonPrimitive(producerData.kind)
        content["appData"] = HttpClientHolder.jsonFormat.parseToJsonElement(appData)

       // A socket failure, a parse failure or a payload that is not a WebSocketProducerConnect is
       // logged and turned into an empty string, so onProduce returns "" rather than throwing.
       return try {
           val response = controllerContainer.roomNodeSocketService.sendMessage(ApiMethod.PRODUCE, JsonObject(content))
           val payload = controllerContainer.socketIoMessageParser.parse(response).payload
           (payload as WebSocketProducerConnect).id
        } catch (e: Exception) {
            DyteLogger.errorWithException("MediasoupController::unmute_error", e)
            ""
        }
    }

    /**
     * Sends the same CONNECT_WEB_RTC_TRANSPORT message as onReceiveTransportConnected; the two
     * differ only in their debug log.
     */
    override suspend fun onSendTransportConnected(transportId: String, dtlsParameters: String) {
        withContext(controllerScope.coroutineContext) {
            DyteLogger.debug("send transport connected")

            val content = HashMap<String, JsonElement>()
            content["transportId"] = JsonPrimitive(transportId)
            content["dtlsParameters"] = HttpClientHolder.jsonFormat.parseToJsonElement(dtlsParameters)

            controllerContainer.roomNodeSocketService.sendMessage(ApiMethod.CONNECT_WEB_RTC_TRANSPORT, JsonObject(content))
        }
    }

    override suspend fun onReceiveTransportConnected(transportId: String, dtlsParameters: String) {
        withContext(controllerScope.coroutineContext) {
            DyteLogger.debug("onReceiveTransportConnected")

            val content = HashMap<String, JsonElement>()
            content["transportId"] = JsonPrimitive(transportId)
            content["dtlsParameters"] = HttpClientHolder.jsonFormat.parseToJsonElement(dtlsParameters)

            controllerContainer.roomNodeSocketService.sendMessage(ApiMethod.CONNECT_WEB_RTC_TRANSPORT, JsonObject(content))
        }
    }

    /**
     * Filled only by onNewConsumer; nothing here removes entries, and lookups take the first entry
     * with a matching id.
     */
    private val _consumers: ArrayList<ConsumerModel> = arrayListOf()

    /**
     * The add runs later in controllerScope, so a lookup made right after this returns may not
     * find the new consumer yet.
     */
    override fun onNewConsumer(webSocketConsumerModel: ConsumerModel) {
        controllerScope.launch {
            _consumers.add(webSocketConsumerModel)
        }
    }

    fun findConsumer(consumerId: String): Consumer? {
        return _consumers.find { it.id == consumerId }?.consumer
    }

    override fun getConsumerKind(consumerId: String): String? = findConsumer(consumerId)?.kind

    override fun getConsumerAppData(consumerId: String): ConsumerAppData? {
        // Like findConsumer, a missing id gives null.
        val appData = _consumers.find { it.id == consumerId }?.appData ?: return null
        // Appdata that is not valid JSON for ConsumerAppData makes this throw rather than return
        // null.
        return HttpClientHolder.jsonFormat.decodeFromString(ConsumerAppData.serializer(), appData)
    }

    override fun onProducerClose(producerId: String) {
        val content = HashMap<String, JsonElement>()
        content["producerId"] = JsonPrimitive(producerId)
        // After this, onProduce with video disabled returns an empty string; the audio producer id
        // is left unchanged.
        if (producerId == _videoProducerId) _videoProducerId = null
        // The content is built before the launch, and this method returns before the message is
        // sent.
        controllerScope.launch {
            controllerContainer.roomNodeSocketService.sendMessage(ApiMethod.CLOSE_PRODUCER, JsonObject(content))
        }
    }
}
