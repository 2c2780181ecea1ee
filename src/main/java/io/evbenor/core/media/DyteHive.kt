/*
 * Publishes the local participant's microphone, camera and screen share as producers on a send
 * transport, and receives remote media as consumers on a receive transport. Both transports
 * exchange offers and answers with the server through socketHandler, and the results are reported
 * to the self and participant controllers. Producers are stored by ProducerType name, consumers by
 * consumer id, and the participant behind each consumer by consumer id; these maps are shared by
 * the create, pause, resume and close paths. init() must run before setupTransports(), because the
 * transports are built from the device that init() creates, and a transport must exist before any
 * producer or consumer can be made. MediaManager at the end wraps the platform media utilities
 * that create tracks and pick the camera.
 */
package io.evbenor.core.media

import callstats.CallStats
import app.middleware.LogBridge
import client.CodecSettings
import rtp.IdGenerator
import app.controllers.MeetingComponents
import app.controllers.MeetingDevice
import app.controllers.StageStatus
import socket.inbound.WebSocketPeerMuted
import events.PeerVideoMutedEvent
import events.PeerVideoUnmutedEvent
import hive2.ConsumerCreationException
import hive2.DCMessage
import hive2.DCMessageChunked
import hive2.DeviceOptions
import hive2.HiveConsumer
import hive2.HiveDevice
import hive2.HiveEvent
import hive2.HiveProducer
import hive2.HiveTransport
import hive2.ProducerConfig
import hive2.HiveEvent2
import dyte.stats.StatsReader
import hive2.ProducerInfo
import dyte.stats.TransportFacade
import io.evbenor.core.network.models.IceServerData
import io.ktor.utils.io.core.toByteArray
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import observability.DyteLogger
import app.media.DyteJoinedMeetingParticipant
import app.media.RoomParticipants
import app.media.ViewType
import middleware.MediaHive
import middleware.ProducerType
import config.AuthPayload
import dyte.stats.SessionReport
import media.edge.ConsumerCloseRequest
import media.edge.ConsumerToggleRequest
import media.edge.PeerLeaveRequest
import media.edge.ProducerCloseRequest
import media.edge.ProducerToggleRequest
import rtp.RtpDataEvent
import media2.RenegotiateRequest
import media2.SessionDescription
import media2.SessionTarget
import app.socket2.HiveSFUSocketHandler
import app.util.RoomTypes
import com.shepeliev.webrtckmp.AudioStreamTrack
import com.shepeliev.webrtckmp.DataChannel
import com.shepeliev.webrtckmp.IceServer
import com.shepeliev.webrtckmp.MediaStreamTrack
import com.shepeliev.webrtckmp.MediaStreamTrackKind
import com.shepeliev.webrtckmp.RtpEncodingParameters
import com.shepeliev.webrtckmp.SessionDescriptionType
import com.shepeliev.webrtckmp.VideoStreamTrack
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.onSubscription
import listeners.StreamControlListener

/**
 * Implements MediaHive over one send and one receive transport. data is the room's participant
 * list, searched by peer id when remote media arrives. controllerContainer supplies the self,
 * participant, meta and media controllers that every media change is reported to. callStatsClient
 * is given each producer, consumer and transport for stats.
 */
internal class DyteHive(
    private val data: RoomParticipants,
    controllerContainer: MeetingComponents,
    override val socketHandler: HiveSFUSocketHandler,
    internal val callStatsClient: CallStats
) : MediaHive {
    /**
     * Created in init(). Both transport builders dereference it with !!, so calling
     * setupTransports() before init() makes transport creation throw, and that error is caught and
     * logged.
     */
    private var hiveDevice: HiveDevice? = null
    /**
     * Set only after the transport is initialised, observed and connected. While it is null or
     * closed, createProducer logs and returns without producing anything. cleanupTransport() sets
     * it back to null.
     */
    private var sendTransport: HiveTransport? = null
    /**
     * Set only after a successful connect. While it is null, handleNewConsumer returns quietly,
     * and consumePeer throws an Error instead.
     */
    private var recvTransport: HiveTransport? = null
    /**
     * The local microphone track. init() creates it when permission and config allow; otherwise
     * unmuteSelfAudio() creates it on first use. refreshTracks() replaces it.
     */
    private var audioTrack: AudioStreamTrack? = null
    /**
     * The local camera track. init() or unmuteSelfVideo() creates it, and refreshTracks() replaces
     * it. setVideoDevice switches cameras only while this track is enabled.
     */
    private var videoTrack: VideoStreamTrack? = null
    /**
     * Work launched here runs one task at a time, so launched producer, consumer and toggle tasks
     * execute one at a time in launch order.
     */
    private val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))
    /**
     * Transport events and track-ended callbacks run here, outside the single-task scope. Those
     * callbacks call runBlocking on work that itself switches into scope, such as stopShareScreen.
     * That work could not proceed if the one scope thread were the thread being blocked.
     */
    private val eventScope = CoroutineScope(Dispatchers.Default)
    /**
     * Filled by initConsumer and emptied entry by entry in handleCloseConsumer. cleanupConsumers()
     * clears it all at once.
     */
    override val consumers: MutableMap<String, HiveConsumer> = mutableMapOf()
    /**
     * Holds at most one producer per ProducerType name, because createProducer overwrites the
     * entry for its type. ProducerEventCollector removes an entry on close only if it still holds
     * that same producer instance.
     */
    internal val producers = mutableMapOf<String, HiveProducer>()
    // maps producer id => consumer id
    override val consumerIdsByProducerId: MutableMap<String, String> = mutableMapOf()
    // maps consumer id => participant
    private val participants = hashMapOf<String, DyteJoinedMeetingParticipant>()
    /**
     * All controllers are reached through this one container for the life of the hive.
     */
    private var controllerContainer: MeetingComponents = controllerContainer
    /**
     * This flow has no replay and no buffer, so a value emitted while nothing is collecting is
     * dropped.
     */
    override val eventFlow: MutableSharedFlow<HiveEvent> = MutableSharedFlow()
    /**
     * Held while a receive-side renegotiation or a producer close exchange is running. Only one
     * offer/answer exchange with the server happens at a time across both transports.
     */
    private val transportMutex = Mutex()
    /**
     * Has a single permit, which startShareScreen and stopShareScreen both hold while they run, so
     * a start and a stop of screen sharing never interleave. The permit is not reentrant, so
     * neither method may call the other while holding it.
     */
    private val transportSemaphore = Semaphore(1)
    /**
     * Serialises consumer close requests to the server.
     */
    private val mutex = Mutex()

    /**
     * Serialises the message to JSON. If the JSON fits under the size threshold, it is sent as one
     * byte array. Otherwise it is cut into fixed-size slices, and each slice is sent inside its
     * own DCMessageChunked envelope. For example, 40000 characters of JSON become three slices of
     * 16148, 16148 and 7704 characters.
     */
    private fun writeChunkedMessage(dcMessage: DCMessage, dataChannel: DataChannel) {
        val json = Json.encodeToString(dcMessage)
        // JSON of 16149 to 16348 characters is above the slice size but still at or under this
        // threshold, so it goes out whole.
        if (json.length > 16348) {
            val CHUNK_SIZE = 16148
            val chunks = json.chunked(CHUNK_SIZE)
            val chunksLabel = chunks.size
            // Every slice carries this group id, the total slice count and its own index. Together
            // these are what a receiver has to put the message back together in order.
            val messageGroupId = IdGenerator.generateId()
            chunks.forEachIndexed { index, chunk ->
                val dcMessageChunkedWrapper = DCMessageChunked(
                    id = messageGroupId,
                    count = chunksLabel,
                    chunkIndex = index,
                    chunk = chunk
                )
                // The envelope is JSON-encoded as well, so each frame sent is somewhat longer than
                // the slice it carries.
                val data = Json.encodeToString(dcMessageChunkedWrapper)
                val d = data.toByteArray()
                dataChannel.send(d)
            }
        } else {
            // Short messages are sent as raw JSON bytes with no envelope, so a receiver has to
            // handle both shapes.
            dataChannel.send(json.toByteArray())
        }
    }

    /**
     * Authenticates the stats client with the self peer id before starting periodic ping stats.
     * init() calls this after creating the device.
     */
    private fun initCallStats() {
        callStatsClient.authenticate(AuthPayload(controllerContainer.metaController.getPeerId()))
        callStatsClient.startPingStats(7000)
    }

    /**
     * Matching ignores case: "ANSWER" and "answer" both map to Answer, while any other string such
     * as "foo" gives null. handleProducerClose applies !! to the result, so an unknown type throws
     * there and is caught and logged.
     */
    private fun parseSdpType(type: String): SessionDescriptionType? {
        return when (type.lowercase()) {
            "answer" -> SessionDescriptionType.Answer
            "pranswer" -> SessionDescriptionType.Pranswer
            "rollback" -> SessionDescriptionType.Rollback
            "offer" -> SessionDescriptionType.Offer
            else -> null
        }
    }

    /**
     * Returns the producers map itself under a read-only type, not a copy, so later changes to
     * producers show through it.
     */
    private fun producerMap(): Map<String, HiveProducer> = producers

    /**
     * Produces on the send transport, starts watching the new producer's events, stores the
     * producer under its type, registers it for stats, and reports a screen share when the
     * metadata says so. Errors are logged and not rethrown, so callers carry on whether or not a
     * producer was made. onCreated is handed to handleProducer, which runs it when the producer's
     * track ends.
     */
    private suspend fun createProducer(
        producerType: ProducerType,
        config: ProducerConfig,
        onCreated: () -> Unit
    ) {
        DyteLogger.debug("DyteHive::createProducer::${producerType.name}")
        if (sendTransport == null) {
            DyteLogger.debug("DyteHive: cannot create producer, transport closed")
            return
        }

        if (sendTransport!!.isClosed) {
            DyteLogger.debug("DyteHive: cannot create producer, transport closed")
            return
        }
        try {
            // produce() can throw. The outer catch turns any such failure into a log line, and the
            // map keeps whatever entry it held before.
            val producer = sendTransport!!.produce(config)
            DyteLogger.debug("DyteHive: got producer, ${producer.trackSettings}")
            // The handler is launched on the single-task scope and collects this producer's events
            // for as long as the flow lasts. The map entry below is written in the same step.
            scope.launch { handleProducer(producerType, producer, onCreated) }
            // Any previous producer of the same type is replaced here. Its collector's identity
            // check then stops it from removing this new one when it closes.
            producers[producerType.toString()] = producer
            callStatsClient.registerProducer(SessionReport(true, remoteSession = producer))

            // Runs in its own try, so a failure while reporting the screen share leaves the
            // producer stored and registered.
            try {
                if (producer.getMetadata()["screenShare"] == true) {
                    controllerContainer.participantController.onPeerScreenShareStarted(controllerContainer.selfController.selfParticipant)
                    controllerContainer.selfController.emitEvent { it.onScreenShareStarted() }
                }
            } catch (e: Exception) {
                DyteLogger.error("DyteHive: Create Producer Error for $producerType: $e")
            }
        } catch (e: Exception) {
            DyteLogger.error("DyteHive: Create Producer Error for $producerType: $e")
        }
    }

    /**
     * Only two event names are acted on. A close is passed to a ProducerEventCollector with
     * NoOpAction, so closing never runs onCreated. A trackended event launches onCreated on
     * eventScope, which pauses the mic or camera, or stops the screen share, depending on the
     * caller. Because only close events reach the collector, its own trackended branch is not used
     * on this path.
     */
    private suspend fun handleProducer(
        producerType: ProducerType,
        producer: HiveProducer,
        onCreated: () -> Unit
    ) {
        producer.events.collect { event ->
            when (event.name) {
                "close" -> {
                    ProducerEventCollector(producer, this, producerType, NoOpAction).emit(event)
                }

                "trackended" -> eventScope.launch { onCreated() }
            }
        }
    }

    /**
     * Sends the producer's close request together with the local offer, marked for the PUBLISHER
     * side, and passes the server's answer to onAnswer. If the response, its description or its
     * type is missing or unknown, a NullPointerException is thrown and logged, and onAnswer is not
     * called. ProducerEventCollector calls this while holding transportMutex.
     */
    private suspend fun handleProducerClose(
        producerType: ProducerType,
        producer: HiveProducer,
        offer: com.shepeliev.webrtckmp.SessionDescription,
        onAnswer: suspend (com.shepeliev.webrtckmp.SessionDescription) -> Unit
    ) {
        // The offer type is written lowercased, for example Offer becomes "offer". That is the
        // same spelling parseSdpType reads back.
        val request = ProducerCloseRequest(
            producer_id = producer.producerId,
            description = SessionDescription(
                target = SessionTarget.PUBLISHER,
                type = offer.type.toString().lowercase(),
                sdp = offer.sdp
            )
        )
        try {
            val response = socketHandler.closeProducer(request)
            val description = response!!.description!!
            val sdpType = parseSdpType(description.type)!!
            onAnswer(com.shepeliev.webrtckmp.SessionDescription(sdpType, description.sdp))
        } catch (e: Exception) {
            DyteLogger.error("DyteHive: Producer close error: $e")
        }
    }

    /**
     * Watches the consumer's events on the single-task scope, so close handling runs in order with
     * the other scope work. Only a "close" event is acted on, and it removes the consumer through
     * handleCloseConsumer.
     */
    private fun handleConsumer(consumer: HiveConsumer) {
        DyteLogger.debug("DyteHive::handleConsumer::${consumer.kind.name}")
        consumer.events.onEach {
            if (it.name == "close") {
                handleCloseConsumer(consumer.consumerId)
            }
        }.launchIn(scope)
    }

    /**
     * A null consumer is ignored. Stats registration is launched rather than awaited. The consumer
     * is stored both by its own id and under its producer's id, and a second consumer for the same
     * producer overwrites that second entry. Retried consumers enter here directly, so they get no
     * participants entry.
     */
    private fun initConsumer(consumer: HiveConsumer?) {
        if (consumer == null) {
            return
        }
        DyteLogger.debug("DyteHive::initConsumer::${consumer.kind.name}")
        scope.launch {
            callStatsClient.registerConsumer(StatsReader(true, remoteSource = consumer))
        }
        handleConsumer(consumer)
        consumers[consumer.consumerId] = consumer
        consumerIdsByProducerId[consumer.producerId] = consumer.consumerId
    }

    /**
     * Undoes the participant state that matches the kind of consumer being closed, then drops the
     * consumer and its participant entry. If either lookup fails, or a screen sharer is no longer
     * joined, the method returns early and both entries stay in place. consumerIdsByProducerId is
     * left alone here; closeConsumers and cleanupConsumers handle it.
     */
    private fun handleCloseConsumer(consumerId: String) {
        val consumer = consumers[consumerId]
        if (consumer == null) {
            DyteLogger.warn("DyteHive::handleCloseConsumer::No consumer found for $consumerId")
            return
        }
        val metadata = consumer.appData
        val participant = participants[consumerId]
        if (participant == null) {
            DyteLogger.warn("DyteHive::handleCloseConsumer::No participant found for consumer id $consumerId")
            return
        }
        // Screen-share audio takes this branch but is not video, so nothing is reported for it
        // before the entries are removed.
        if (metadata != null && metadata["screenShare"] == true) {
            if (consumer.kind == MediaStreamTrackKind.Video) {
                val sharer = controllerContainer.roomParticipants.getJoinedParticipants().firstOrNull { it.id == participant.id }
                    ?: return
                sharer.screenShareTrack = null
                controllerContainer.participantController.onPeerScreenSharedEnded(sharer)
            }
        } else {
            if (consumer.kind == MediaStreamTrackKind.Video) {
                controllerContainer.participantController.onParticipantVideoDisabled(participant)
            } else {
                controllerContainer.participantController.onPeerAudioMuted(
                    WebSocketPeerMuted(
                        participant.id
                    )
                )
            }
        }
        consumers.remove(consumer.consumerId)
        participants.remove(consumerId)
    }

    /**
     * Applies the server's offer to the transport to get a local answer, then sends that answer,
     * marked for the SUBSCRIBER side, under the transport's id. The answer is also returned. A
     * transport without an id makes the !! throw before anything is sent.
     */
    private suspend fun negotiate(
        transport: HiveTransport,
        offer: com.shepeliev.webrtckmp.SessionDescription
    ): com.shepeliev.webrtckmp.SessionDescription {
        val answer = transport.setRemoteOffer(offer)
        val request = RenegotiateRequest(
            transport_id = transport.id!!,
            description = SessionDescription(
                target = SessionTarget.SUBSCRIBER,
                type = answer.type.toString().lowercase(),
                sdp = answer.sdp
            )
        )
        socketHandler.renegotitateSessionDescription(request)
        return answer
    }

    /**
     * Starts collecting the transport's outgoing events on eventScope and suspends until the
     * subscription is active. The transport builders call this between init() and connect().
     */
    private suspend fun observeTransport(transport: HiveTransport, isRecvTransport: Boolean) {
        val ready = CompletableDeferred<Unit>()
        transport.outgoingEvents
            .onSubscription { ready.complete(Unit) }
            .onEach { event ->
                // renegotiation offers for the receiving side are answered here
                if (isRecvTransport && event.name == "negotiate") {
                    // The answer returned by negotiate is not used here. Holding the mutex only
                    // keeps this exchange from interleaving with a producer close exchange.
                    transportMutex.withLock {
                        negotiate(transport, event.description)
                    }
                }
                // every other event goes to handleTransportEvent
                if (!isRecvTransport || event.name != "negotiate") handleTransportEvent(this, transport, isRecvTransport, event)
            }
            .launchIn(eventScope)
        // The transport's events are taken from here on, so none of its exchange is missed.
        ready.await()
    }

    /**
     * A null id is ignored. A switch requested while the camera track is missing or disabled is
     * dropped rather than kept for later.
     */
    override fun setVideoDevice(deviceId: String?) {
        if (videoTrack?.enabled == true) {
            deviceId?.let { controllerContainer.mediaManager.trackFactory.switchCamera(it) }
        }
    }

    /**
     * Works in two phases, and either one failing gives false. The first pauses the mic producer,
     * but only once the room is joined. The second marks self audio as disabled and notifies
     * listeners. Before joining, the local track is left enabled, yet the state still reads
     * disabled and true is returned.
     */
    override suspend fun muteSelfAudio(): Boolean {
        DyteLogger.debug("DyteHive::muteSelfAudio::")
        try {
            if (!controllerContainer.selfController.isRoomJoined) {
                DyteLogger.debug("DyteHive: Room not joined, not pausing mic producer")
            } else {
                pauseMic()
                callStatsClient.sendStatsConfigEvent(false)
            }
        } catch (e: Exception) {
            DyteLogger.errorWithException("DyteHive: Error on muting self audio", e)
            return false
        }
        try {
            with(controllerContainer.selfController) {
                this.selfParticipant.isAudioEnabled = false
                this.emitEvent { it.onAudioUpdated(false) }
                controllerContainer.participantController.notifyAudioUpdate(this.selfParticipant)
            }
            return true
        } catch (e: Exception) {
            DyteLogger.errorWithException("DyteHive: Error on muting self audio", e)
        }
        return false
    }

    /**
     * Before joining there is no producer, so the local track is disabled directly. After joining,
     * the cam producer is paused and the ping-mode stats event is sent. The self state is then
     * marked video-disabled and listeners are notified; any failure gives false.
     */
    override suspend fun muteSelfVideo(): Boolean {
        DyteLogger.debug("DyteHive::muteSelfVideo::")
        try {
            if (!controllerContainer.selfController.isRoomJoined) {
                DyteLogger.debug("DyteHive: Room not joined, not pausing cam producer")
                videoTrack?.enabled = false
            } else {
                pauseCam()
                callStatsClient.sendPingModeEvent(false)
            }
        } catch (e: Exception) {
            DyteLogger.errorWithException("DyteHive: Error on muting self video", e)
            return false
        }
        try {
            with(controllerContainer.selfController) {
                this.selfParticipant.isVideoEnabled = false
                this.emitEvent { it.onVideoUpdated(false) }
                controllerContainer.participantController.notifyVideoUpdate(this.selfParticipant)
            }
        } catch (e: Exception) {
            DyteLogger.errorWithException("DyteHive: Error on muting self video", e)
            return false
        }

        return true
    }

    /**
     * A snapshot of the consumers is iterated, so changes to consumers during the closes do not
     * disturb the loop. All three consumer maps are cleared afterwards, whether or not every close
     * finished.
     */
    override suspend fun cleanupConsumers() {
        DyteLogger.debug("DyteHive::cleanupConsumers::")
        val list = ArrayList(consumers.values)
        for (consumer in list) {
            if (!consumer.isClosed) {
                consumer.close("disconnection cleanup")
            }
        }
        consumers.clear()
        participants.clear()
        consumerIdsByProducerId.clear()
        DyteLogger.debug("DyteHive::cleanupConsumers")
    }

    /**
     * Returns false before joining. In a webinar, a participant who is on stage may publish even
     * when audioAllowed is false. Otherwise the permission decides; for example, a regular meeting
     * with audioAllowed false gives false.
     */
    private fun canPublishAudio(): Boolean {
        if (!controllerContainer.selfController.isRoomJoined) return false
        return if (controllerContainer.metaController.getMeetingType() == ViewType.WEBINAR && controllerContainer.selfController.selfParticipant.stageStatus == StageStatus.ON_STAGE) {
            true // Always allow on stage in webinar
        } else {
            controllerContainer.selfController.selfParticipant.permissions.media.audioAllowed
        }
    }

    /**
     * The same rule as canPublishAudio, checked against videoAllowed.
     */
    private fun canPublishVideo(): Boolean {
        if (!controllerContainer.selfController.isRoomJoined) return false
        return if (controllerContainer.metaController.getMeetingType() == ViewType.WEBINAR && controllerContainer.selfController.selfParticipant.stageStatus == StageStatus.ON_STAGE) {
            true // Always allow on stage in webinar
        } else {
            controllerContainer.selfController.selfParticipant.permissions.media.videoAllowed
        }
    }

    /**
     * Creates the mic track if needed and enables it in every case. Only when publishing is
     * allowed does it make or resume the mic producer. The self state is set to audio-enabled even
     * when publishing is not allowed. false is returned only when a step throws.
     */
    override suspend fun unmuteSelfAudio(): Boolean {
        DyteLogger.debug("DyteHive: unmuteSelfAudio")
        try {
            if (audioTrack == null) {
                audioTrack = controllerContainer.mediaManager.trackFactory.createAudioTrack()
            }

            audioTrack!!.enabled = true

            if (!canPublishAudio()) {
                DyteLogger.debug("DyteHive: Not allowed to publish, skipping mic producer create/resume")
            } else {
                if (!producers.containsKey(ProducerType.MIC.toString())) {
                    // The producer is made later on the single-task scope, so this method returns
                    // before it exists. audioTrack is read when the launched task runs, so a track
                    // swapped in by refreshTracks in the meantime is the one shared.
                    scope.launch { shareMic(audioTrack) }
                } else {
                    resumeMic()
                }
                callStatsClient.sendStatsConfigEvent(true)
            }
        } catch (e: Exception) {
            DyteLogger.errorWithException("DyteHive: Error on unmuting self audio", e)
            return false
        }
        try {
            with(controllerContainer.selfController) {
                this.selfParticipant.isAudioEnabled = true
                this.emitEvent { it.onAudioUpdated(true) }
                controllerContainer.participantController.notifyAudioUpdate(this.selfParticipant)
            }
            return true
        } catch (e: Exception) {
            DyteLogger.errorWithException("DyteHive: Error on unmuting self audio", e)
        }
        return false
    }

    /**
     * Follows the same steps as unmuteSelfAudio for the camera. It also stores the current
     * videoTrack on the self participant, so the UI has a track to show even when publishing is
     * not allowed.
     */
    override suspend fun unmuteSelfVideo(): Boolean {
        DyteLogger.debug("DyteHive: unmuteSelfVideo")
        try {
            if (videoTrack == null) {
                videoTrack = controllerContainer.mediaManager.trackFactory.getOrCreateVideoTrack()
            }
            videoTrack!!.enabled = true
            if (!canPublishVideo()) {
                DyteLogger.debug("DyteHive: Not allowed to publish, skipping cam producer create/resume")
            } else {
                if (!producers.containsKey(ProducerType.CAM.toString())) {
                    scope.launch { shareCam(videoTrack) }
                } else {
                    resumeCam()
                }
                callStatsClient.sendPingModeEvent(true)
            }
        } catch (e: Exception) {
            DyteLogger.errorWithException("DyteHive: Error on unmuting self video", e)
            return false
        }
        try {
            with(controllerContainer.selfController) {
                this.selfParticipant.isVideoEnabled = true
                this.selfParticipant.videoTrack = videoTrack
                this.emitEvent { it.onVideoUpdated(true) }
                controllerContainer.participantController.notifyVideoUpdate(this.selfParticipant)
            }
            return true
        } catch (e: Exception) {
            DyteLogger.errorWithException("DyteHive: Error on unmuting self video", e)
        }
        return false
    }

    /**
     * Only the stored fields are swapped. Existing producers keep their old tracks until shareMic,
     * shareCam or resetVideoProducers hands them the new ones.
     */
    override suspend fun refreshTracks() {
        DyteLogger.debug("DyteHive::refreshTracks::")
        val audioTrack = controllerContainer.mediaManager.trackFactory.createAudioTrack()
        val cameraTrack = controllerContainer.mediaManager.trackFactory.getOrCreateVideoTrack()
        this.audioTrack = audioTrack
        this.videoTrack = cameraTrack
    }

    /**
     * A null track does nothing, and so do meeting types for which isNotChat is false. An open mic
     * producer gets the new track and is resumed rather than replaced. A closed one is removed,
     * and a new opus producer is made. When that producer's track ends, the mic is paused.
     */
    override suspend fun shareMic(track: MediaStreamTrack?) {
        DyteLogger.debug("DyteHive: shareMic")
        if (track == null) {
            return
        }

        if (!with(RoomTypes) { controllerContainer.metaController.getMeetingType().isNotChat() }) return

        if (producerMap().containsKey(ProducerType.MIC.toString())) {
            DyteLogger.debug("DyteHive: Mic producer already exists")
            val producer = producerMap()[ProducerType.MIC.toString()]
            // A producer that is still open keeps its server-side id, so swapping its track needs
            // no new offer.
            if (!producer?.closed!!) {
                producer!!.replaceTrack(track)
                resumeMic()
                return
            }
            // removeProducer only launches the close. The new producer made below replaces this
            // entry in the map.
            removeProducer(ProducerType.MIC.toString(), false)
        }

        val codec = CodecSettings("opus", null)
        val stream = controllerContainer.mediaManager.trackFactory.getAudioStream()!!
        val config = ProducerConfig(track, stream, null, codec, false, null, null, null)
        DyteLogger.debug("DyteHive: creating mic producer")

        createProducer(
            producerType = ProducerType.MIC,
            config = config,
            onCreated = {
                runBlocking { pauseMic() }
            }
        )
        DyteLogger.debug("DyteHive: Successfully created mic producer")
    }

    /**
     * Republishes the camera and, if given, the screen video with new tracks. The current cam
     * producer is closed before shareCam runs; shareCam replaces a track in place only on a
     * producer not marked closed. The screen path makes a new producer with no screen audio.
     */
    override suspend fun resetVideoProducers(cameraTrack: MediaStreamTrack?, screenTrack: MediaStreamTrack?) {
        DyteLogger.debug("DyteHive::resetVideoProducers::")
        if (cameraTrack != null) {
            producerMap()[ProducerType.CAM.toString()]?.close("Manually closed")

            shareCam(cameraTrack)
        }
        if (screenTrack == null) {
            return
        }

        removeProducer(ProducerType.SCREENSHARE_VIDEO.toString(), false)
        shareScreen(screenTrack, null)
    }

    /**
     * Only meeting types that pass isVideoRoom publish a camera. An open cam producer gets the new
     * track and is resumed. A closed one is dropped from the map, and a single-layer VP8 producer
     * is made at full resolution, marked as not a screen share. Self video is then marked enabled
     * whether or not a producer was created.
     */
    override suspend fun shareCam(track: MediaStreamTrack?) {
        DyteLogger.debug("DyteHive::shareCam::")
        if (track == null) return

        if (!with(RoomTypes) { controllerContainer.metaController.getMeetingType().isVideoRoom() }) return

        if (producerMap().containsKey(ProducerType.CAM.toString())) {
            val producer = producerMap()[ProducerType.CAM.toString()]
            if (!producer?.closed!!) {
                producer!!.replaceTrack(track)
                resumeCam()
                return
            }
            producers.remove(ProducerType.CAM.toString())
        }

        ArrayList<RtpEncodingParameters>()
        val encoding = RtpEncodingParameters().apply {
            active = true
            scaleResolutionDownBy = 1.0
        }
        val codec = CodecSettings("VP8", null)
        val appData = mapOf("screenShare" to false)
        val encodings = listOf(encoding)
        val stream = controllerContainer.mediaManager.trackFactory.getVideoStream()!!
        val config = ProducerConfig(track, stream, encodings, codec, false, null, null, appData)

        createProducer(
            producerType = ProducerType.CAM,
            config = config,
            onCreated = {
                runBlocking { pauseCam() }
            }
        )

        with(controllerContainer.selfController) {
            this.selfParticipant.isVideoEnabled = true
            // This stores the videoTrack field, not the track argument; the two can be different
            // tracks.
            this.selfParticipant.videoTrack = videoTrack
            this.emitEvent { it.onVideoUpdated(true) }
        }
    }

    /**
     * The lookups and notifications run synchronously on the caller's thread through dispatch. The
     * server toggle and the local pause are launched onto the single-task scope, in that order.
     * The outer try covers only building the request and launching; socket errors are caught
     * inside the launched block. Audio consumers are paused, but no participant callback is made
     * for them.
     */
    override fun handlePauseConsumer(id: String) {
        controllerContainer.mediaManager.eventDispatcher.dispatch {
            val consumer = consumers[id]
            if (consumer == null) {
                DyteLogger.warn("DyteHive::handlePauseConsumer::No consumer found for $id")
                return@dispatch
            }

            val participant = participants[id]
            if (participant == null) {
                DyteLogger.warn("DyteHive::handlePauseConsumer::No participant found for consumer id $id")
                return@dispatch
            }
            // Whether the consumer is audio is decided by the runtime type of its track, not by
            // its kind field.
            val isAudioConsumer = consumer.track is AudioStreamTrack
            try {
                val request = ConsumerToggleRequest(
                    consumer_id = id,
                    pause = true
                )
                scope.launch {
                    try {
                        socketHandler.toggleConsumer(request)
                    } catch (e: Exception) {
                        DyteLogger.error("DyteHive: Error on pausing consumer $id: $e")
                    }
                }
            } catch (e: Exception) {
                DyteLogger.error("DyteHive: Error on pausing consumer $id: $e")
            }

            scope.launch { consumer.pause() }

            if (!isAudioConsumer) {
                if (consumer.appData?.get("screenShare") == true) {
                    // The sharer is searched for in the room data. If they are no longer joined,
                    // the lambda returns without reporting the end of the share.
                    val sharer = data.getJoinedParticipants().firstOrNull { it.id == participant.id }
                        ?: return@dispatch
                    controllerContainer.participantController.onPeerScreenSharedEnded(sharer)
                } else {
                    controllerContainer.participantController.onParticipantVideoDisabled(participant)
                }
            }
        }
    }

    /**
     * Mirrors handlePauseConsumer with pause = false and a local resume. The surrounding try
     * covers only building the request and launching it, not the socket call itself. Only video
     * consumers trigger a participant callback: screen share restores the sharer's track, and
     * camera reports video enabled with the consumer's track.
     */
    override fun handleResumeConsumer(id: String) {
        DyteLogger.debug("DyteHive::handleResumeConsumer::$id")
        controllerContainer.mediaManager.eventDispatcher.dispatch {
            val consumer = consumers[id]
            if (consumer == null) {
                DyteLogger.warn("DyteHive::handleResumeConsumer::No consumer found for $id")
                return@dispatch
            }

            val participant = participants[id]
            if (participant == null) {
                DyteLogger.warn("DyteHive::handleResumeConsumer::No participant found for consumer id $id")
                return@dispatch
            }
            val isCamConsumer = consumer.track is VideoStreamTrack
            try {
                val request = ConsumerToggleRequest(
                    consumer_id = id,
                    pause = false
                )
                scope.launch { socketHandler.toggleConsumer(request) }
            } catch (e: Exception) {
                DyteLogger.error("DyteHive: Error on resuming consumer $id: $e")
            }
            scope.launch { consumer.resume() }

            if (isCamConsumer) {
                if (consumer.appData?.get("screenShare") == true) {
                    DyteLogger.debug("DyteHive::handleResumeConsumer::screenShare")
                    val sharer = data.getJoinedParticipants().firstOrNull { it.id == participant.id }
                        ?: return@dispatch
                    sharer.screenShareTrack = consumer.track
                    controllerContainer.participantController.onPeerScreenShareStarted(sharer)
                    return@dispatch
                }
                DyteLogger.debug("DyteHive::handleResumeConsumer::camTrack")
                controllerContainer.participantController.onParticipantVideoEnabled(
                    participant,
                    consumer.track
                )
            }
        }
    }

    /**
     * After the loop the whole map is cleared, so identity-checked removals that arrive later from
     * the producers' collectors find nothing to remove. Screen-share audio producers are closed
     * like any other producer.
     */
    override suspend fun cleanupProducers(reason: String?) {
        DyteLogger.debug("DyteHive::cleanupProducers::")
        // A copy is iterated, and screen-share video producers go through stopShareScreen so self state
        // and screen capture are also reset. reason defaults to "disconnection cleanup".
        val list = ArrayList(producers.values)
        for (producer in list) {
            if (!producer.closed) {
                if (producer.getMetadata()["screenShare"] == true && producer.track.kind == MediaStreamTrackKind.Video) {
                    stopShareScreen(reason ?: "disconnection cleanup")
                    continue
                }
                if (reason != null) {
                    producer.close(reason)
                } else {
                    producer.close("disconnection cleanup")
                }
            }
        }
        producers.clear()
        DyteLogger.debug("DyteHive::cleanupProducers")
    }

    /**
     * Pauses local media while the room still counts as joined, then closes both transports and
     * ends the stats session, and only then tells the server. The results of the mute calls are
     * ignored. If the room was never joined, only the local teardown runs. A leave response not
     * marked closed is logged and nothing more.
     */
    override suspend fun leaveCall() {
        DyteLogger.debug("DyteHive::leaveCall::")
        muteSelfAudio()
        muteSelfVideo()
        cleanupTransport()
        callStatsClient.sendCallStatsInitEvent()
        callStatsClient.stopInterval()
        if (!controllerContainer.selfController.isRoomJoined) {
            DyteLogger.debug("DyteHive::leaveCall::Room not joined, not sending PeerLeaveRequest")
            return
        }
        val request = PeerLeaveRequest(closeRoom = false)
        try {
            val peerLeftResponse = socketHandler.leaveRoom(request)
            if (peerLeftResponse?.closed != true) {
                DyteLogger.warn("DyteHive: Weird state on peer closed, should not happen")
            }
        } catch (e: Exception) {
            DyteLogger.error("DyteHive: Error on sending leave room request: $e")
        }
    }

    /**
     * Unknown ids are dropped, and the rest go to the server in one request, serialised by mutex.
     * If that request fails, the consumers stay open unless confirm is true. For example, with ids
     * [a, b] where only a is known, the request holds [a]; if it throws, a is closed locally only
     * when confirm is true. The consumers and participants entries are not removed here.
     */
    suspend fun closeConsumers(consumerIds: List<String>, confirm: Boolean?) {
        DyteLogger.debug("DyteHive::closeConsumers::")
        val validIds = consumerIds.filter { id ->
            if (consumers[id] == null) {
                DyteLogger.debug("DyteHive: CloseConsumer: Consumer Id = $id not found")
                false
            } else {
                true
            }
        }
        try {
            if (validIds.isNotEmpty()) {
                val request = ConsumerCloseRequest(
                    consumer_ids = validIds
                )
                mutex.withLock { socketHandler.closeConsumer(request) }
            }
        } catch (e: Exception) {
            DyteLogger.debug("DyteHive: Error on Closing Consumer: $e")
            if (confirm != true) return
        }
        validIds.forEach { consumerId ->
            val consumer = consumers[consumerId]
            // If the consumer is gone by now, the key is null and nothing is removed.
            consumerIdsByProducerId.remove(consumer?.producerId)
            consumer?.close("Manually closed")
        }
    }

    override suspend fun closeConsumer(consumerId: String, confirm: Boolean?) {
        DyteLogger.debug("DyteHive::closeConsumer::$consumerId")
        closeConsumers(listOf(consumerId), confirm)
    }

    /**
     * A null peerId selects every consumer; otherwise only consumers produced by that peer are
     * selected. For example, peerId "p1" with consumers from p1 and p2 selects only p1's. confirm
     * is true, so the consumers are closed locally even if the server request fails.
     */
    override suspend fun cleanupConsumersFor(peerId: String?) {
        DyteLogger.debug("DyteHive::cleanupConsumers::$peerId")
        val list = ArrayList<String>()
        consumers.values.forEach { consumer ->
            if (peerId != null && consumer.producingPeerId != peerId) {
            } else {
                list.add(consumer.consumerId)
            }
        }
        closeConsumers(consumerIds = list, confirm = true)
    }

    /**
     * Throws an Error, not an Exception, when there is no open receive transport. Each consumer is
     * awaited in turn. Successes go through handleConsumerCreated, and ConsumerCreationExceptions
     * are collected for a single retry. Retried consumers skip the participant updates and go
     * straight to initConsumer. Other failures are only logged.
     */
    override suspend fun consumePeer(peerId: String) {
        DyteLogger.debug("DyteHive::consumePeer::$peerId")
        if (recvTransport == null || recvTransport!!.isClosed) {
            throw Error("Receiving transport not connected")
        }
        val buffer = mutableListOf<CompletableDeferred<HiveConsumer>>()
        try {
            // If the transport cannot list the peer's consumers, the error is logged and the
            // buffer stays empty. The retry call below still runs, with an empty list.
            buffer.addAll(recvTransport!!.consumePeer(peerId, emptyMap()))
        } catch (e: Exception) {
            DyteLogger.errorWithException("DyteHive: Error on consuming peer", e)
        }
        val consumersToRetry = mutableListOf<ConsumerCreationException>()
        for (deferred in buffer) {
            try {
                val consumer = deferred.await()
                handleConsumerCreated(consumer, consumer.appData, consumer.isPaused)
            } catch (e: Exception) {
                if (e is ConsumerCreationException) {
                    consumersToRetry.add(e)
                } else {
                    DyteLogger.error("DyteHive: Unknown error on consume peer: $e")
                }
            }
        }
        val retried = recvTransport!!.retryFailedConsumerCreationTasks(consumersToRetry)
        for (deferred in retried) {
            try {
                initConsumer(deferred.await())
            } catch (e: Exception) {
                if (e is ConsumerCreationException) {
                    DyteLogger.error("DyteHive: Consumer creation failed second time")
                } else {
                    DyteLogger.error("DyteHive: Unknown error on consume peer: $e")
                }
            }
        }
    }

    /**
     * Returns quietly when there is no open receive transport. A missing paused flag counts as not
     * paused. A ConsumerCreationException gets one retry, whose result goes to initConsumer
     * without the participant updates.
     */
    override suspend fun handleNewConsumer(info: ProducerInfo) {
        if (recvTransport == null) return
        if (recvTransport!!.isClosed) return
        DyteLogger.debug("DyteHive::handleNewConsumer::")
        try {
            val consumer = recvTransport!!.consume(info).await()
            handleConsumerCreated(consumer, info.appData, info.paused ?: false)
        } catch (e: Exception) {
            if (e !is ConsumerCreationException) {
                DyteLogger.error("DyteHive: Unknown error on creating consumer: $e")
                return
            }
            // first() expects the retry to return at least one deferred for the single failure
            // passed in.
            val retried = recvTransport!!.retryFailedConsumerCreationTasks(listOf(e)).first()
            try {
                initConsumer(retried.await())
            } catch (retryError: Exception) {
                if (retryError is ConsumerCreationException) {
                    DyteLogger.error("DyteHive: Failed to complete consumer creation task again")
                } else {
                    DyteLogger.error("DyteHive: Unknown error on creating consumer: $retryError")
                }
            }
        }
    }

    /**
     * Only a producing peer who is joined gets participant updates and a participants entry;
     * otherwise the consumer is just stored. Screen video sets the sharer's screen track. Camera
     * video sets isVideoEnabled to the opposite of paused, then reports muted or unmuted. For
     * example, paused = true gives isVideoEnabled = false and onPeerVideoMuted. Screen-share audio
     * changes no participant state.
     */
    private fun handleConsumerCreated(
        consumer: HiveConsumer,
        appData: Map<String, Any?>?,
        paused: Boolean
    ) {
        val participant = data.getJoinedParticipants().firstOrNull { it.id == consumer.producingPeerId }
        if (participant != null) {
            if (consumer.track.kind == MediaStreamTrackKind.Video) {
                if ((appData?.get("screenShare") as? Boolean) == true) {
                    val sharer = data.getJoinedParticipants().firstOrNull { it.id == participant.id }
                    if (sharer != null) {
                        sharer.screenShareTrack = consumer.track as VideoStreamTrack
                        controllerContainer.participantController.onPeerScreenShareStarted(sharer)
                    }
                } else {
                    participant.isVideoEnabled = !paused
                    participant.videoTrack = consumer.track as VideoStreamTrack

                    if (participant.hasVideoEnabled) {
                        controllerContainer.participantController.onPeerVideoUnmuted(
                            PeerVideoUnmutedEvent(
                                participant.id
                            )
                        )
                    } else {
                        controllerContainer.participantController.onPeerVideoMuted(
                            PeerVideoMutedEvent(
                                participant.id
                            )
                        )
                    }
                }
            } else {
                // Audio that is not screen share follows the same rule: paused gives muted, and
                // unpaused gives unmuted.
                if ((appData?.get("screenShare") as? Boolean) != true) {
                    participant.isAudioEnabled = !paused
                    if (participant.isAudioEnabled) {
                        controllerContainer.participantController.onPeerAudioUnmuted(
                            WebSocketPeerMuted(
                                participant.id
                            )
                        )
                    } else {
                        controllerContainer.participantController.onPeerAudioMuted(
                            WebSocketPeerMuted(
                                participant.id
                            )
                        )
                    }
                }
            }
            // The pause, resume and close handlers find the participant through this entry keyed
            // by consumer id.
            participants[consumer.consumerId] = participant
        }

        initConsumer(consumer)
    }

    /**
     * Either track can be null, for example when init() skipped it for lack of permission.
     */
    override fun getLocalTracks(): Pair<AudioStreamTrack?, VideoStreamTrack?> {
        return Pair(audioTrack, videoTrack)
    }

    /**
     * Closing the transports leaves the producer and consumer maps untouched; cleanupProducers and
     * cleanupConsumers clear those.
     */
    override suspend fun cleanupTransport() {
        sendTransport?.let {
            DyteLogger.debug("DyteHive: closing send transport")
            it.close()
        }
        recvTransport?.let {
            DyteLogger.debug("DyteHive: closing receive transport")
            it.close()
        }
        sendTransport = null
        recvTransport = null
    }

    /**
     * Runs on the single-task dispatcher while holding the screen-share permit. An open screen
     * producer makes this a no-op. While capture is being requested, isStageMuted stays true. If
     * no screen is obtained, the flag is reset and a failure with an empty message is emitted.
     * When the screen track ends, onCreated stops the share.
     */
    override suspend fun startShareScreen() {
        withContext(scope.coroutineContext) {
            transportSemaphore.withPermit {
                if (producerMap().containsKey(ProducerType.SCREENSHARE_VIDEO.toString())) {
                    DyteLogger.debug("DyteHive: Screenshare producer already exists")
                    val producer = producerMap()[ProducerType.SCREENSHARE_VIDEO.toString()]
                    if (!producer?.closed!!) {
                        DyteLogger.debug("DyteHive: Screenshare producer already exists and is not closed")
                        return@withPermit
                    }
                    removeProducer(ProducerType.SCREENSHARE_VIDEO.toString(), false)
                }

                val selfController = controllerContainer.selfController
                selfController.isStageMuted = true
                val screen =
                    controllerContainer.mediaManager.trackFactory.getScreenShareStream(selfController)
                if (screen == null) {
                    selfController.isStageMuted = false
                    selfController.emitEvent { it.onScreenShareStartFailed("") }
                    return@withPermit
                }

                val (track, stream) = screen
                // stopShareScreen treats this field as the sign that a share is active. It is set
                // before producing, so it remains set even if createProducer returns without a
                // producer.
                controllerContainer.selfController.selfParticipant.screenShareTrack = track
                val codec = CodecSettings("VP8", null)
                val appData = mapOf("screenShare" to true)
                val config = ProducerConfig(track, stream, null, codec, false, null, null, appData)

                DyteLogger.debug("DyteHive: creating screen producer")

                createProducer(
                    producerType = ProducerType.SCREENSHARE_VIDEO,
                    config = config,
                    onCreated = {
                        runBlocking { stopShareScreen("track ended") }
                    }
                )
                selfController.isStageMuted = false

                DyteLogger.debug("DyteHive: Successfully created screen producer")
            }
        }
    }

    /**
     * Unlike startShareScreen, this takes no permit and does not set the self screenShareTrack. It
     * uses the camera video stream for the screen track. If a screen audio track is given, it is
     * published as a second producer with a bitrate priority of 4.0 and no track-ended action.
     */
    suspend fun shareScreen(screenTrack: MediaStreamTrack?, screenAudioTrack: MediaStreamTrack?) {
        DyteLogger.debug("DyteHive: shareScreen")
        if (screenTrack == null) {
            return
        }

        val codec = CodecSettings("VP8", null)
        val appData = mapOf("screenShare" to true)
        val stream = controllerContainer.mediaManager.trackFactory.getVideoStream()!!
        val config = ProducerConfig(screenTrack, stream, null, codec, false, null, null, appData)

        createProducer(
            producerType = ProducerType.SCREENSHARE_VIDEO,
            config = config,
            onCreated = {
                runBlocking { stopShareScreen("track ended") }
            }
        )
        if (screenAudioTrack == null) return

        val encoding = RtpEncodingParameters().apply {
            bitratePriority = 4.0
        }
        val audioCodec = CodecSettings("opus", null)
        val audioAppData = mapOf("screenShare" to true)
        val encodings = listOf(encoding)
        val audioStream = controllerContainer.mediaManager.trackFactory.getAudioStream()!!
        val audioConfig = ProducerConfig(screenAudioTrack, audioStream, encodings, audioCodec, false, null, null, audioAppData)

        createProducer(
            producerType = ProducerType.SCREENSHARE_AUDIO,
            config = audioConfig,
            onCreated = {}
        )
    }

    /**
     * A null stopTrack counts as false. The close is launched on the single-task scope, and the
     * map entry stays in place here. ProducerEventCollector removes the entry when the close event
     * arrives, and only if the map still holds this producer. An unknown type is logged and
     * ignored.
     */
    override fun removeProducer(type: String, stopTrack: Boolean?) {
        DyteLogger.debug("DyteHive::removeProducer::$type::stopTrack? $stopTrack")
        val producer = producers[type]
        if (producer == null) {
            DyteLogger.debug("DyteHive: Producer type = $type not found")
            return
        }
        if (stopTrack != null && stopTrack) {
            producer.track.stop()
        }
        scope.launch {
            producer.close("Manually closed")
        }
    }

    /**
     * Returns false when no self screen track is set, so a second call in a row does nothing and
     * returns false. Otherwise it clears the track, closes the screen video producer with the
     * given reason, stops capture, reports the end, and returns true. The screen audio producer is
     * left running.
     */
    override suspend fun stopShareScreen(reason: String): Boolean {
        return withContext(scope.coroutineContext) {
            transportSemaphore.withPermit {
                if (controllerContainer.selfController.selfParticipant.screenShareTrack == null) {
                    return@withPermit false
                }
                controllerContainer.selfController.selfParticipant.screenShareTrack = null
                val producer = producers[ProducerType.SCREENSHARE_VIDEO.toString()]
                producer?.close(reason)
                controllerContainer.mediaManager.trackFactory.stopScreenShare()
                controllerContainer.participantController.onPeerScreenSharedEnded(controllerContainer.selfController.selfParticipant)
                controllerContainer.selfController.emitEvent { it.onScreenShareStopped() }
                true
            }
        }
    }

    /**
     * Uses the given servers, or fetches them when none are given. The send transport is built
     * first, then the receive transport, each skipped if already connected.
     */
    override suspend fun setupTransports(iceServers: List<IceServerData>?) {
        val iceServerResponse = iceServers ?: controllerContainer.apiClient.getICEServers().iceServers
        createWebRtcTransportProd(null, iceServerResponse)
        createWebRtcTransportRecv(null, iceServerResponse)
    }

    /**
     * Pauses locally first, then tells the server. Unlike pauseMic, there is no already-paused
     * check. A socket failure propagates to the caller; muteSelfVideo catches it.
     */
    suspend fun pauseCam() {
        DyteLogger.debug("DyteHive::pauseCam::")

        val producer = producerMap()[ProducerType.CAM.toString()]
        if (producer == null) {
            DyteLogger.debug("DyteHive: PauseCam: could not find cam producer")
            return
        }

        producer.pause()
        val request = ProducerToggleRequest(
            producerId = producer.producerId,
            pause = true
        )
        socketHandler.toggleProducer(request)
    }

    suspend fun resumeCam() {
        DyteLogger.debug("DyteHive::resumeCam::")

        val producer = producerMap()[ProducerType.CAM.toString()]
        if (producer == null) {
            DyteLogger.debug("DyteHive: ResumeCam: could not find cam producer")
            return
        }

        producer.resume()
        val request = ProducerToggleRequest(
            producerId = producer.producerId,
            pause = false
        )
        socketHandler.toggleProducer(request)
    }

    /**
     * Does nothing unless the mic producer is paused, so a repeated resume sends no extra request.
     */
    suspend fun resumeMic() {
        DyteLogger.debug("DyteHive: ResumeMic")
        val producer = producerMap()[ProducerType.MIC.toString()]
        if (producer == null) {
            DyteLogger.debug("DyteHive: ResumeMic: could not find mic producer")
            return
        }

        if (!producer.paused) {
            DyteLogger.debug("DyteHive: ResumeMic: mic producer already resumed")
            return
        }

        producer.resume()
        val request = ProducerToggleRequest(
            producerId = producer.producerId,
            pause = false
        )
        socketHandler.toggleProducer(request)
    }

    /**
     * Does nothing if the producer is already paused, so a repeated mute sends one request only.
     */
    override suspend fun pauseMic() {
        DyteLogger.debug("DyteHive::pauseMic::")
        val producer = producerMap()[ProducerType.MIC.toString()]
        if (producer == null) {
            DyteLogger.debug("DyteHive: PauseMic: could not find mic producer")
            return
        }

        if (producer.paused) {
            DyteLogger.debug("DyteHive: PauseMic: mic producer already paused")
            return
        }

        producer.pause()
        val request = ProducerToggleRequest(
            producerId = producer.producerId,
            pause = true
        )
        socketHandler.toggleProducer(request)
    }

    /**
     * The camera track keeps running, because stopTrack is null; only the producer is closed.
     */
    fun disableCam() {
        DyteLogger.debug("DyteHive::disableCam::")
        removeProducer(ProducerType.CAM.toString(), null)
    }

    fun disableMic() {
        DyteLogger.debug("DyteHive::disableMic::")
        removeProducer(ProducerType.MIC.toString(), null)
    }

    /**
     * Screen video and screen audio are removed separately. A type with no producer just logs.
     */
    fun disableScreenShare() {
        DyteLogger.debug("DyteHive::disableScreenShare::")
        removeProducer(ProducerType.SCREENSHARE_VIDEO.toString(), null)
        removeProducer(ProducerType.SCREENSHARE_AUDIO.toString(), null)
    }

    /**
     * Returns early if a connected receive transport already exists. Servers with a null or blank
     * username are dropped, and each remaining server becomes one IceServer with its single URL.
     * For example, [A(username "u"), B(username null)] keeps only A. Every kept server must also
     * have a credential, or the !! throws before the try below.
     */
    override suspend fun createWebRtcTransportRecv(
        event: RtpDataEvent?,
        iceServers: List<IceServerData>
    ) {
        if (recvTransport != null && recvTransport!!.isConnected) {
            return
        }

        val newIceServers: MutableList<IceServer> = mutableListOf()
        val servers = iceServers.filter { !it.username.isNullOrBlank() }
        servers.forEach { server ->
            newIceServers.add(
                IceServer(
                    urls = listOf(server.url),
                    username = server.username!!,
                    credential = server.credential!!
                )
            )
        }

        try {
            val transport = hiveDevice!!.createRecvTransport(HiveEvent2(newIceServers))
            // The peer connection is made and the transport's events are taken before the
            // connect exchange runs over them.
            transport.init()
            observeTransport(transport, true)
            transport.connect()
            callStatsClient.setConsumerTransport(TransportFacade(true, remoteTransport = transport))
            // The field is set only after connect() succeeds. On failure it keeps its previous
            // value, and the error is logged.
            recvTransport = transport
            // A new receive transport starts with no producer-to-consumer links.
            consumerIdsByProducerId.clear()
        } catch (e: Exception) {
            DyteLogger.error("DyteHive: Error on creating recv transport: $e")
        }

        // Logs a null id when no transport was ever created.
        DyteLogger.info("DyteHive: Recv Transport created with ID = ${recvTransport?.id}")
    }

    /**
     * Follows the same steps as createWebRtcTransportRecv for the sending side. Send-side events
     * are all passed to the general handler and never answered here.
     */
    override suspend fun createWebRtcTransportProd(event: RtpDataEvent?, iceServers: List<IceServerData>) {
        if (sendTransport != null && sendTransport!!.isConnected) return

        val newIceServers: MutableList<IceServer> = mutableListOf()
        val servers = iceServers.filter { !it.username.isNullOrBlank() }
        servers.forEach { server ->
            newIceServers.add(
                IceServer(
                    urls = listOf(server.url),
                    username = server.username!!,
                    credential = server.credential!!
                )
            )
        }

        try {
            val transport = hiveDevice!!.createSendTransport(HiveEvent2(newIceServers))
            transport.init()
            observeTransport(transport, false)
            transport.connect()
            callStatsClient.setProducerTransport(TransportFacade(true, remoteTransport = transport))
            sendTransport = transport
        } catch (e: Exception) {
            DyteLogger.error("DyteHive: Error on creating send transport: $e")
        }

        DyteLogger.info("DyteHive: Send transport created with ID = ${sendTransport?.id}")
    }

    /**
     * Switches to the selected camera before any track exists, then creates the device on the
     * single-task scope and starts stats. A video track is made only if permission is granted,
     * video is allowed and enabled in config, and the meeting is not an audio room; for example,
     * an audio room gets no video track even with permission. An audio track needs permission,
     * allowance and config only.
     */
    override fun init() {
        val statsReader = LogBridge()
        controllerContainer.mediaManager.eventDispatcher.selectedDevice?.let {
            controllerContainer.mediaManager.trackFactory.switchCamera(it.getId()) }
        hiveDevice = HiveDevice(DeviceOptions(), scope, statsReader)
        initCallStats()

        val meetingConfig = controllerContainer.metaController.getMediaConfig()
        if (
            controllerContainer.meetingPermissions.isPermissionGranted(MeetingDevice.CAMERA) &&
            controllerContainer.selfController.isVideoAllowed() &&
            meetingConfig.enableVideo &&
            controllerContainer.metaController.getMeetingType() != ViewType.AUDIO_ROOM
        ) {
            DyteLogger.debug("DyteHive: init: creating video track")
            videoTrack = controllerContainer.mediaManager.trackFactory.createVideoTrack()

            controllerContainer.selfController.selfParticipant.videoTrack = videoTrack
            controllerContainer.selfController.selfParticipant.isVideoEnabled = true
        } else {
            DyteLogger.debug("DyteHive: init with no camera")
        }

        if (
            controllerContainer.meetingPermissions.isPermissionGranted(MeetingDevice.MICROPHONE) &&
            controllerContainer.selfController.isAudioAllowed() &&
            meetingConfig.enableAudio
        ) {
            DyteLogger.debug("DyteHive: init: creating audio track")
            audioTrack = controllerContainer.mediaManager.trackFactory.createAudioTrack()
            controllerContainer.selfController.selfParticipant.isAudioEnabled = true
        } else {
            DyteLogger.debug("DyteHive: init with no microphone")
        }
    }


    /**
     * Close action that does nothing. handleProducer passes it so a producer's close never runs
     * that producer's track-ended callback.
     */
    object NoOpAction : () -> Unit {
        override fun invoke() {}
    }

    /**
     * A suspending function object that pauses the consumer it holds when invoked.
     */
    class HandlePauseProducerSuspend(private val consumer: HiveConsumer) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            consumer.pause()
        }
    }

    /**
     * Sends the stored toggle request through the hive's socket handler when invoked.
     */
    class HandlePauseConsumerSuspend(
        private val hive: DyteHive,
        private val request: ConsumerToggleRequest
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            hive.socketHandler.toggleConsumer(request)
        }
    }

    /**
     * Closes the hive's mic producer, leaving its track running.
     */
    class ShareMicDisconnectSuspend(private val hive: DyteHive) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            hive.disableMic()
        }
    }

    /**
     * Closes the hive's cam producer, leaving its track running.
     */
    class ShareCamDisconnectSuspend(private val hive: DyteHive) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            hive.disableCam()
        }
    }

    /**
     * Closes both screen-share producers of the hive.
     */
    class ShareScreenVideoDisconnectSuspend(private val hive: DyteHive) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            hive.disableScreenShare()
        }
    }

    /**
     * Runs on the hive's single-task scope. UserMedia.release() is reached only when
     * stopShareScreen returns true, meaning a share was active.
     */
    class ShareScreenDisconnectAction(private val hive: DyteHive) : () -> Unit {
        override fun invoke() {
            hive.scope.launch {
                if (hive.stopShareScreen("Produce_Disconnected")) {
                    UserMedia.release()
                }
            }
        }
    }

    /**
     * Cancels the listener with a fixed reason.
     */
    object CancelByUserAction : (StreamControlListener) -> Unit {
        override fun invoke(listener: StreamControlListener) {
            cancelByUser(listener)
        }

        fun cancelByUser(listener: StreamControlListener) {
            listener.cancel("cancelled by user")
        }
    }

    /**
     * Stops the listener's stream.
     */
    object CloseConsumerAction : (StreamControlListener) -> Unit {
        override fun invoke(listener: StreamControlListener) {
            closeConsumer(listener)
        }

        fun closeConsumer(listener: StreamControlListener) {
            listener.stop()
        }
    }

    /**
     * Starts the listener's stream.
     */
    object EnableConsumerAction : (StreamControlListener) -> Unit {
        override fun invoke(listener: StreamControlListener) {
            enableConsumer(listener)
        }

        fun enableConsumer(listener: StreamControlListener) {
            listener.start()
        }
    }

    /**
     * Stops the listener's stream, the same call CloseConsumerAction makes.
     */
    object StopAction : (StreamControlListener) -> Unit {
        override fun invoke(listener: StreamControlListener) {
            stopSession(listener)
        }

        fun stopSession(listener: StreamControlListener) {
            listener.stop()
        }
    }

    /**
     * Handles one producer's events. A close with no data is local: the stored entry is dropped
     * and onClose runs. A close with data carries the local offer, an answer callback and an
     * optional reason, and the server close exchange runs before the entry is dropped. A
     * track-ended event runs onClose for any type other than CAM and MIC.
     */
    class ProducerEventCollector(
        private val producer: HiveProducer,
        private val hive: DyteHive,
        private val kind: ProducerType,
        private val onClose: () -> Unit
    ) : FlowCollector<HiveEvent> {
        override suspend fun emit(value: HiveEvent) {
            handleEvent(value)
        }

        private suspend fun handleEvent(event: HiveEvent) {
            when (event.name) {
                "close" -> {
                    if (event.data == null) {
                        // The identity check protects a newer producer of the same type. For
                        // example, if shareMic has already stored a new MIC producer, the old
                        // one's close leaves that entry alone.
                        if (hive.producers[kind.toString()] === producer) hive.producers.remove(kind.toString())
                        onClose()
                        return
                    }
                    // The data must be a map whose offerSdp and callback entries have exactly
                    // these types, or the casts throw out of the collector.
                    val data = event.data as Map<*, *>
                    val offerSdp = data["offerSdp"] as com.shepeliev.webrtckmp.SessionDescription
                    val callback = data["callback"] as (suspend (answer: com.shepeliev.webrtckmp.SessionDescription) -> Unit)
                    val reason = data["reason"] as? String ?: "Reason not provided peepoSad"
                    DyteLogger.info("DyteHive: Producer Id = ${producer.producerId} closed with reason: $reason")
                    // This uses the same mutex as receive-side renegotiation, so the two exchanges
                    // take turns.
                    hive.transportMutex.withLock {
                        hive.handleProducerClose(kind, producer, offerSdp, callback)
                    }
                    if (hive.producers[kind.toString()] === producer) hive.producers.remove(kind.toString())
                    onClose()
                }
                "trackended" -> {
                    DyteLogger.info("DyteHive: Producer Trackended for $kind")
                    when (kind) {
                        ProducerType.CAM, ProducerType.MIC -> {
                            // No action needed for cam and mic
                        }
                        else -> {
                            onClose()
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes the held producer with no reason when invoked.
     */
    class RemoveProducerSuspend(
        private val producer: HiveProducer
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            producer.close(null)
        }
    }

    /**
     * Runs handleProducer for the stored producer, type and close action when invoked.
     */
    class CreateProducerSuspend(
        private val hive: DyteHive,
        private val kind: ProducerType,
        private val producer: HiveProducer,
        private val onClose: () -> Unit
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            hive.handleProducer(kind, producer, onClose)
        }
    }

    companion object {
        // Reach the private members of a hive from the transport event handler.
        internal suspend fun negotiateBridge(hive: DyteHive, transport: HiveTransport, offer: com.shepeliev.webrtckmp.SessionDescription) =
            hive.negotiate(transport, offer)

        internal fun parseSdpTypeBridge(hive: DyteHive, type: String) = hive.parseSdpType(type)

        internal fun writeChunkedBridge(hive: DyteHive, message: DCMessage, channel: DataChannel) =
            hive.writeChunkedMessage(message, channel)

        /**
         * Sets the field directly, without observing or connecting the transport, and without
         * clearing consumerIdsByProducerId as createWebRtcTransportRecv does.
         */
        internal fun setRecvTransportBridge(hive: DyteHive, transport: HiveTransport?) {
            hive.recvTransport = transport
        }

        /**
         * Sets the send transport field directly, without observing or connecting it.
         */
        internal fun setSendTransportBridge(hive: DyteHive, transport: HiveTransport?) {
            hive.sendTransport = transport
        }
    }
}

/**
 * Every access builds a new MediaManager around platformUtilsProvider.mediaUtils. All the state
 * lives in that platform object, so the wrappers are interchangeable.
 */
internal val MeetingComponents.mediaManager get() = MediaManager(platformUtilsProvider.mediaUtils)

/**
 * The platform media: its engine utilities make the tracks (the track factory); its device
 * selection is the one the tracks are made from. Events are dispatched on the caller's thread.
 */
internal class MediaManager(private val platformMedia: app.android.MediaUtils) {
    // The as cast throws ClassCastException if the platform media object is not an
    // app.middleware.MediaUtils.
    val trackFactory get() = platformMedia as app.middleware.MediaUtils
    // The manager is its own dispatcher, so return@dispatch in the handlers above leaves only the
    // lambda.
    val eventDispatcher get() = this
    val selectedDevice get() = platformMedia.currentVideoDevice
    // The lambda runs at once, and its result is returned to the caller.
    fun dispatch(event: () -> Unit) = event()
}
