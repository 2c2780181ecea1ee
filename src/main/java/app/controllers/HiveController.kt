/*
 * Joins a media room and keeps the local record of remote producers and media consumers in step
 * with server broadcasts. A join has two stages. joinRoom first sends the join request over the
 * room socket and stops there if this client is waitlisted. Under joinMutex it then runs
 * joinMediaRoom, which resets the media layer, joins through the node socket, sets up transports
 * and finishes in completeJoinRoom. completeJoinRoom builds the participant list, shares the mic
 * and camera, records a consumer for each producer that already exists, and only then sets
 * `joined`. The broadcast handlers registered by init do nothing until `joined` is set. After that
 * they add, pause, resume and close consumers. Media-layer events for transport reconnects and
 * rejoins arrive on eventFlow and are handled one at a time. They share the `consumers` list,
 * `pendingPeerIds` and the join flags with the join path.
 */
package app.controllers

import dyte.core.ErrorCode
import dyte.core.MeetingError
import dyte.core.Result
import middleware.MediaHive
import middleware.ProducerType
import events.RoomEventListener
import app.listeners.RoomNodeEventListener
import app.media.ViewType
import app.media.RoomParticipants
import app.media.WaitListStatus
import socket.inbound.ParticipantFlags
import socket.inbound.WebSocketPeerMuted
import socket.inbound.WebSocketPeerLeftUser
import socket.inbound.PeerPresetInfo
import socket.inbound.WebSocketSelectedPeersModel
import app.controllers.StageStatus
import socket.inbound.WebSocketStageStatus
import app.socket2.NodeSocketHandler
import ra.JoinRoomModel
import app.socket.MediaRoomClient
import app.socket.MessageHandler
import app.socket.MediaConstants.RoomRequestType
import ma.RoomSocketHandler
import ma.RoomStageState
import app.util.JsonConverter
import app.util.RoomTypes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import media.edge.GlobalPeerPinningBroadcastResponse
import media.edge.MediaRoomTerminationBroadcastResponse
import media.edge.PeerJoinCompleteResponse
import media.edge.PeerLeaveBroadcastResponse
import media.edge.PeerProducerCloseBroadcastResponse
import media.edge.PeerProducerCreateBroadcastResponse
import media.edge.PeerProducerToggleBroadcastResponse
import media.edge.SelectedPeersDiffResponse
import media.edge.SelectedPeersResponse
import hive2.ProducerInfo
import hive2.HiveTransport
import media2.MediaKind
import observability.DyteLogger
import socket.room.BroadcastMessage
import socket.room.JoinRoomRequest
import socket.room.Peer
import socket.room.RoomInfoResponse
import messages.PeerInfoResponse
import media.edge.PeerJoinBroadcastResponse
import media.edge.SelectedPeersDiffEntry
import socket.inbound.Extra
import socket.inbound.Flags
import hive2.HiveConsumer
import media2.ProducerState
import socket.inbound.WebSocketMeetingPeerUser
import com.shepeliev.webrtckmp.MediaStreamTrackKind
import com.shepeliev.webrtckmp.RtpTransceiverDirection
import app.controllers.StageStatus as ControllerStageStatus

/**
 * socketService carries room-level requests (room info and the first join step), socketHandler
 * carries the media-node join and its broadcasts, and roomSocketHandler only supplies the stage
 * lists used to set stage status during join completion.
 */
class HiveController(
    controllerContainer: MeetingComponents,
    private val socketHandler: NodeSocketHandler,
    private val json: Json,
    private val socketService: MediaRoomClient,
    private val roomSocketHandler: RoomSocketHandler,
) : AbstractPermissionController(controllerContainer), RoomSession, RoomEventListener {
    /**
     * Set from outside this class. The broadcast handlers read it, and if it is still unset they
     * throw UninitializedPropertyAccessException, which their catch blocks log and swallow.
     */
    lateinit var data: RoomParticipants
    /**
     * Becomes true only at the end of a successful completeJoinRoom and false only in onRoomLeft.
     * Every broadcast handler except the room-message one checks it before acting.
     */
    private var joined = false
    /**
     * Set when joinMediaRoom or reJoinRoom starts and cleared only on a successful
     * completeJoinRoom. While it stays true, an unforced rejoin event is refused, and
     * reconnectTransport does nothing unless `joined` is also set.
     */
    private var joinInProgress = false
    /**
     * joinRoom stores a callback only when none is pending. completeJoinRoom and
     * onWaitlistEntryRejected call each one at most once and then null it, so the next joinRoom
     * can store a new one.
     */
    private var onJoinCompleted: (() -> Unit)? = null
    private var onJoinFailed: ((MeetingError) -> Unit)? = null
    /**
     * Unlike `joined`, onRoomLeft never resets this, so the media-room termination handler still
     * acts after the room has been left.
     */
    private var roomJoinCompleted = false
    /**
     * Counts accepted rejoins and is never reset here. Once it passes 3, only forced rejoin events
     * get through.
     */
    private var rejoinCount = 0
    /**
     * Written only by reJoinRoom, so the first rejoin is never throttled.
     */
    private var lastJoinTime: Instant? = null
    private val logger = DyteLogger
    /**
     * Resolved on first use. If mediaController is not a MediaHive, that first use throws
     * ClassCastException.
     */
    private val hiveMediaController by lazy { controllerContainer.mediaController as MediaHive }
    private val maxRejoins = 6
    /**
     * Emptied on every media join, on disconnect and on a receive-transport rebuild, and shrunk in
     * deactivatePeer. LinkedHashSet keeps insertion order.
     */
    private var pendingPeerIds: MutableSet<String> = LinkedHashSet()
    /**
     * Every remote producer known from the join response or a producer-created broadcast is kept
     * here, whether or not it is consumed locally. activatePeer and deactivatePeer select from it
     * by peer id, and the toggle handler keeps its `paused` flag current.
     */
    private var consumers: MutableList<ConsumerInfo> = ArrayList()
    /**
     * Work launched here runs one coroutine at a time.
     */
    override val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))
    /**
     * Lets a transport reconnect and the media part of a join or rejoin run only one at a time, so
     * a transport is never rebuilt in the middle of a join. Mutex is not reentrant, so nothing
     * inside the locked calls may take it again.
     */
    private val joinMutex = Mutex()

    /**
     * Fetches room info over the room socket and stores the room's creation time as the meeting
     * start. Failures come back as Result.Failure rather than being thrown, and joinRoom only logs
     * them.
     */
    private suspend fun loadMeetingStartedTimestamp(): Result<Unit, Exception> {
        return try {
            val response = socketService.requestResponse(RoomRequestType.GET_ROOM_INFO.code, null)
                ?: throw Exception("GET_ROOM_INFO response is null")
            val room = RoomInfoResponse.ADAPTER.decode(response).room
                ?: throw Exception("GET_ROOM_INFO room field is null")
            // createdAt is taken as seconds, so 90 becomes 90000 ms. Because the value is always a
            // whole second, Instant.toString prints no fractional part, and the replace always
            // yields exactly three zero digits before Z.
            val startedAtMillis = room.createdAt * 1000
            val startedAt = Instant.fromEpochMilliseconds(startedAtMillis).toString().replace("Z", ".000Z")
            controllerContainer.metaController.setMeetingStartedTimestamp(startedAt)
            controllerContainer.eventController.onEvent(MeetingEvent.MetaUpdated)
            Result.Success(Unit)
        } catch (e: Exception) {
            Result.Failure(e)
        }
    }

    /**
     * Rebuilds the media part of the join after the media layer asked for it. Example: with a last
     * rejoin at t, an event at t+3 s gives 3000 < 5000 and returns, while one at t+6 s proceeds.
     */
    private suspend fun reJoinRoom() {
        val now = Clock.System.now()
        val lastJoin = lastJoinTime
        // rejoins closer than 5 seconds apart are ignored
        if (lastJoin != null && (now - lastJoin).inWholeMilliseconds < 5000L) {
            return
        }
        // Set before taking the lock, so a second rejoin event arriving meanwhile sees a join in
        // progress and is refused unless forced.
        joinInProgress = true
        resetJoinState()
        lastJoinTime = now
        joinMutex.withLock {
            // true is passed as prejoined to the node join.
            joinMediaRoom(true)
        }
    }

    /**
     * Swaps in new empty collections rather than clearing them. It runs at the start of every
     * media join, on rejoin and on disconnect.
     */
    private fun resetJoinState() {
        consumers = ArrayList()
        pendingPeerIds = LinkedHashSet()
    }

    private fun registerRoomEvents() {
        // The anonymous listener overrides nothing, so only RoomNodeEventListener's default
        // methods run for it.
        controllerContainer.eventController.addListener(object : RoomNodeEventListener {})
    }

    /**
     * Finishes a media join. The order matters: room state and pin first, then the join flags,
     * then local media, then one consumer per existing producer, then chat, plugins and the
     * completion callback. Any exception lands in the catch, which emits OnRoomJoinFailed and
     * calls the failure callback once. Flags that were already set stay set.
     */
    private suspend fun completeJoinRoom() {
        try {
            // Stage state is optional. If fetching it fails, it becomes null and every
            // participant, self included, is treated as off stage.
            val stage: RoomStageState? =
                try {
                    roomSocketHandler.getRoomStageState()
                } catch (e: Exception) {
                    logger.warn("HiveController::completeJoinRoom::getRoomStageState failed -> ${e.message}")
                    null
                }
            // A null completion response throws here and goes down the failure path.
            val peerJoinCompleteResponse: PeerJoinCompleteResponse = socketHandler.completeJoinRoom()!!
            controllerContainer.selfController.isRoomJoined = true
            val room = updateRoomInfoFromSocketResponse(peerJoinCompleteResponse, stage)
            controllerContainer.participantController.setRoomState(room)
            // Only the first pinned id is used. A missing roomState or an empty list clears the pin.
            controllerContainer.participantController.onPinPeer(
                peerJoinCompleteResponse.room_state?.pinned_peer_ids?.firstOrNull(),
            )
            controllerContainer.eventController.notifyListeners { it.onRoomJoined(room) }
            // These flags are set only after the room state is in place, so broadcasts that
            // arrived earlier were dropped. The producer list in this response covers whatever
            // existed at join time.
            joinInProgress = false
            joined = true
            roomJoinCompleted = true
            val mediaConfig = controllerContainer.metaController.getMediaConfig()
            // The mic is shared only when the self controller, the media config and the
            // participant's own controller all allow audio.
            if (controllerContainer.selfController.isAudioAllowed() &&
                mediaConfig.enableAudio &&
                controllerContainer.selfController.selfParticipant.selfController.isAudioAllowed()
            ) {
                logger.debug("HiveController: shareMic completeJoinRoom")
                hiveMediaController.shareMic(controllerContainer.platformUtilsProvider.mediaUtils.getAudioTrack())
            }
            // The camera also needs video enabled on the participant and an ON_STAGE status. A
            // participant who is off stage, or whose stage lookup failed, joins with no camera
            // producer.
            if (controllerContainer.selfController.isVideoAllowed() &&
                controllerContainer.selfController.selfParticipant.isVideoEnabled &&
                mediaConfig.enableVideo &&
                controllerContainer.selfController.selfParticipant.stageStatus == ControllerStageStatus.ON_STAGE
            ) {
                logger.debug("HiveController: shareCam completeJoinRoom")
                hiveMediaController.shareCam(controllerContainer.platformUtilsProvider.mediaUtils.getVideoTrack())
            }
            val selfTracks = hiveMediaController.getLocalTracks()
            // getLocalTracks returns an (audio, video) pair, and only the video track is kept on
            // the participant.
            controllerContainer.selfController.selfParticipant.videoTrack = selfTracks.second
            // A missing selected_peers block yields an empty audio list and null compulsory peers.
            controllerContainer.participantController.onSelectedPeers(
                WebSocketSelectedPeersModel(
                    peerJoinCompleteResponse.selected_peers?.audio_peers ?: emptyList(),
                    peerJoinCompleteResponse.selected_peers?.compulsory_peers,
                ),
            )
            if (controllerContainer.metaController.getMeetingType() == ViewType.LIVESTREAM) {
                controllerContainer.liveStreamController.loadLiveStreamState()
            }
            controllerContainer.eventEmitter.emit(
                CoreEvent.OnSelfJoined(controllerContainer.selfController.selfParticipant),
            )
            controllerContainer.eventEmitter.emit(CoreEvent.OnRoomJoined)
            // Each producer of each participant is recorded. MediaKind.AUDIO maps to "audio" and
            // every other kind to "video". addConsumer decides whether to consume it now.
            for (participant in peerJoinCompleteResponse.participants) {
                for (producerState in participant.producer_states) {
                    addConsumer(
                        ConsumerInfo(
                            producerId = producerState.producer_id,
                            kind = if (producerState.kind == MediaKind.AUDIO) "audio" else "video",
                            paused = producerState.pause,
                            isScreenShare = producerState.screen_share,
                            peerId = participant.peer_id,
                        ),
                    )
                }
            }
            controllerContainer.participantController.refreshGridParticipants()
            peerJoinCompleteResponse.room_state?.let { controllerContainer.chatController.setChatUuid(it.room_uuid) }
            controllerContainer.chatController.loadChatMessages()
            controllerContainer.pluginsController.loadActivePlugins()
            controllerContainer.platformUtilsProvider.mediaUtils.start()
            logger.debug("HiveController: Join room completed")
            // The callback is read into a local, run, and only then cleared, so it is cleared only
            // if it returns normally.
            val onCompleted = onJoinCompleted
            if (onCompleted != null) {
                onCompleted()
                onJoinCompleted = null
            }
        } catch (e: Exception) {
            logger.errorWithException("HiveController: join room failed", e)
            controllerContainer.eventEmitter.emit(CoreEvent.OnRoomJoinFailed(e))
            val onFailed = onJoinFailed
            if (onFailed != null) {
                onFailed(MeetingError(ErrorCode.Join_Room_Failed))
                onJoinFailed = null
            }
        }
    }

    /**
     * Always records the producer, but consumes it straight away only for audio, screen share, or
     * a peer in the selected set. Example: the camera of a peer outside the selected set is only
     * recorded until activatePeer is called for it. The consume runs on `scope`, so the caller,
     * often a socket callback, is not blocked.
     */
    private fun addConsumer(consumer: ConsumerInfo) {
        consumers.add(consumer)
        if (consumer.kind == "audio" ||
            consumer.isScreenShare ||
            controllerContainer.participantController.getSelectedPeers().contains(consumer.peerId)
        ) {
            logger.debug("HiveDebug: handling new consumer")
            scope.launch {
                hiveMediaController.handleNewConsumer(
                    ProducerInfo(
                        null,
                        consumer.producerId,
                        consumer.peerId,
                        if (consumer.kind == "audio") MediaStreamTrackKind.Audio else MediaStreamTrackKind.Video,
                        consumer.paused,
                        mapOf("screenShare" to consumer.isScreenShare),
                    ),
                )
            }
        }
    }

    /**
     * Turns the join response into the room model. Self's stage status comes from the stage lists
     * by self's userId. Recording is true only when room_state is present and is_recording is
     * true, so a missing room_state reads as not recording.
     */
    private fun updateRoomInfoFromSocketResponse(
        peerJoinCompleteResponse: PeerJoinCompleteResponse,
        stage: RoomStageState?,
    ): JoinRoomModel {
        val selfStageStatus =
            if (stage != null) {
                stageFor(stage, controllerContainer.selfController.selfParticipant.userId)
            } else {
                StageStatus.OFF_STAGE
            }
        val participants = peerJoinCompleteResponse.participants.map { buildStageParticipant(it, stage) }
        return JoinRoomModel(participants = participants, stageStatus = selfStageStatus,
            recording = peerJoinCompleteResponse.room_state?.is_recording == true)
    }

    /**
     * Starts collecting media-layer events on `scope` and returns at once. Each event is handled
     * inside onEach, so a rejoin or reconnect holds back the following events until it finishes.
     */
    private suspend fun handleHiveInternalEvents() {
        hiveMediaController.eventFlow.onEach { event ->
            when (event.name) {
                "reconnect_transport" -> {
                    val transport = event.data as HiveTransport
                    // Errors are logged and not rethrown, so one failed reconnect does not end the
                    // collection of later events.
                    try {
                        joinMutex.withLock {
                            reconnectTransport(transport)
                        }
                        logger.debug("HiveController: Transport reconnected ${transport.id}")
                    } catch (e: Exception) {
                        logger.debug("HiveController: Error on reconnecting transports: $e")
                    }
                }
                "rejoin" -> {
                    // Missing or null event data counts as an unforced rejoin.
                    val forceRejoin = (event.data as Boolean?) ?: false
                    // Example: with rejoinCount 4, an unforced event is refused. With count 2 and
                    // no join in progress, the count becomes 3 and the rejoin runs. A forced event
                    // skips both checks. The count rises even if reJoinRoom then returns early
                    // because of its 5 second throttle.
                    if (rejoinCount > 3 && !forceRejoin) {
                        logger.warn("HiveController: cannot rejoin more already rejoined 3 times")
                    } else if (!joinInProgress || forceRejoin) {
                        rejoinCount += 1
                        logger.info(
                            "HiveController: rejoining the room because transports are failing or media hub is closed",
                            mapOf(
                                "rejoinCount" to rejoinCount.toString(),
                                "force" to forceRejoin.toString(),
                            ),
                        )
                        reJoinRoom()
                    } else {
                        logger.warn("HiveController: room joining in progress, cannot start rejoining")
                    }
                }
            }
        }.launchIn(scope)
    }

    /**
     * Builds the ten broadcast handlers and hands them to the node socket in one call. The call is
     * positional, so the argument order is the order registerBroadcastListeners expects. None of
     * the handlers read status or error. Decoding and processing failures are logged and
     * swallowed.
     */
    private fun setupSocketListeners() {
        // Peer joins are dropped until this client has joined.
        val onPeerJoined =
            object : MessageHandler {
                override fun onMessage(
                    status: Int,
                    error: String?,
                    response: ByteArray?,
                ) {
                    // The `joined` check and the decoding happen inside peerJoined, on `scope`.
                    scope.launch {
                        peerJoined(response)
                    }
                }
            }

        val onProducerCreated =
            object : MessageHandler {
                override fun onMessage(
                    status: Int,
                    error: String?,
                    response: ByteArray?,
                ) {
                    if (!joined) return

                    try {
                        val body = PeerProducerCreateBroadcastResponse.ADAPTER.decode(response!!)
                        // This client's own producers are never consumed.
                        if (body.participantId == getLocalPeerId()) {
                            return
                        }
                        val producerState = body.producerState
                        logger.debug(
                            "HiveController: Producer created broadcast: ${body.participantId}" +
                                "Producer id: ${producerState?.producer_id}",
                        )
                        val consumerPeer = data.getJoinedParticipants().find { it.id == body.participantId }
                        // An unknown peer is only logged. The consumer is still recorded and may
                        // still be consumed.
                        if (consumerPeer == null) {
                            logger.debug("Peer not found for producer ${producerState?.producer_id} ")
                        }
                        // Throws when the broadcast carries no producer state, which ends up in
                        // the catch below. On success it smart-casts producerState to non-null for
                        // the lines after it.
                        producerState!!
                        val consumerInfo =
                            ConsumerInfo(
                                producerId = producerState.producer_id,
                                kind = if (producerState.kind == MediaKind.AUDIO) "audio" else "video",
                                paused = producerState.pause,
                                isScreenShare = producerState.screen_share,
                                peerId = body.participantId,
                            )
                        logger.debug("HiveDebug: Producer meta ${consumerInfo.kind}")
                        addConsumer(consumerInfo)
                    } catch (e: Exception) {
                        logger.debug("HiveController: Error in peer producer create broadcast")
                    }
                }
            }

        val onProducerToggled =
            object : MessageHandler {
                override fun onMessage(
                    status: Int,
                    error: String?,
                    response: ByteArray?,
                ) {
                    if (!joined) return

                    try {
                        val body = PeerProducerToggleBroadcastResponse.ADAPTER.decode(response!!)
                        val producerState = body.producerState
                        // A missing producer state falls to Video here, but the null checks
                        // further down throw for it anyway.
                        val kind =
                            if (producerState?.kind == MediaKind.AUDIO) {
                                MediaStreamTrackKind.Audio
                            } else {
                                MediaStreamTrackKind.Video
                            }
                        // When this client's own producer is resumed, it falls through to the same
                        // handling as a remote peer.
                        if (body.participant_id == getLocalPeerId()) {
                            producerState!!
                            // own producer paused by the server
                            if (producerState.pause) {
                                if (kind == MediaStreamTrackKind.Audio &&
                                    controllerContainer.selfController.selfParticipant.isAudioEnabled
                                ) {
                                    scope.launch {
                                        controllerContainer.selfController.disableAudio()
                                    }
                                } else if (kind == MediaStreamTrackKind.Video &&
                                    controllerContainer.selfController.selfParticipant.isVideoEnabled
                                ) {
                                    scope.launch {
                                        controllerContainer.selfController.disableVideo()
                                    }
                                }
                                return
                            }
                        }

                        logger.debug(
                            "HiveController: Producer toggle broadcast: ${body.participant_id} " +
                                "producer id: ${producerState?.producer_id}",
                        )

                        val consumerPeer =
                            data.getJoinedParticipants().find { it.id == body.participant_id } ?: return
                        producerState!!
                        // Audio drives the mute flags. Camera video drives the video flags. A
                        // screen-share toggle changes only the consumers below.
                        if (producerState.kind == MediaKind.AUDIO) {
                            if (producerState.pause) {
                                controllerContainer.participantController.onPeerAudioMuted(WebSocketPeerMuted(consumerPeer.id))
                            } else {
                                controllerContainer.participantController.onPeerAudioUnmuted(WebSocketPeerMuted(consumerPeer.id))
                            }
                        } else if (!producerState.screen_share) {
                            // The camera flag follows the server, whether or not a consumer runs here.
                            if (producerState.pause) {
                                controllerContainer.participantController.onPeerVideoMuted(events.PeerVideoMutedEvent(consumerPeer.id))
                            } else {
                                controllerContainer.participantController.onPeerVideoUnmuted(events.PeerVideoUnmutedEvent(consumerPeer.id))
                            }
                        }

                        val consumerInfo = consumers.find { it.producerId == producerState.producer_id }
                        // Keeps the recorded server pause state current so activatePeer can
                        // compare it with local consumers later.
                        consumerInfo?.paused = producerState.pause

                        // Only local consumers of this producer and kind whose pause state differs
                        // are changed.
                        val matchingConsumers =
                            hiveMediaController.consumers.values.filter {
                                it.producerId == producerState.producer_id && it.kind == kind
                            }

                        for (consumer in matchingConsumers) {
                            if (consumer.isPaused != producerState.pause) {
                                logger.debug(
                                    "HiveController: Consumer ${consumer.consumerId} state mismatch, changing " +
                                        "pause state ${consumer.isPaused} to ${producerState.pause}",
                                )
                                // These calls run on a new Default-dispatcher scope, not on
                                // `scope`, so they are not queued behind the controller's
                                // single-threaded work.
                                CoroutineScope(Dispatchers.Default).launch {
                                    if (producerState.pause) {
                                        hiveMediaController.handlePauseConsumer(consumer.consumerId)
                                    } else {
                                        hiveMediaController.handleResumeConsumer(consumer.consumerId)
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        logger.debug("HiveController: Error in producer toggle broadcast handler")
                    }
                }
            }

        val onSelectedPeers =
            object : MessageHandler {
                override fun onMessage(
                    status: Int,
                    error: String?,
                    response: ByteArray?,
                ) {
                    if (!joined) return
                    try {
                        // Replaces the whole selected-peers state, while the diff handler below
                        // passes only changed priorities.
                        val body = SelectedPeersResponse.ADAPTER.decode(response!!)
                        logger.debug("HiveController: Selected peers: ${body.audio_peers} ${body.compulsory_peers}")
                        controllerContainer.participantController.onSelectedPeers(
                            WebSocketSelectedPeersModel(body.audio_peers, body.compulsory_peers),
                        )
                    } catch (e: Exception) {
                        logger.debug("HiveController: Error in selected peer $e")
                    }
                }
            }

        val onSelectedPeersDiff =
            object : MessageHandler {
                override fun onMessage(
                    status: Int,
                    error: String?,
                    response: ByteArray?,
                ) {
                    if (!joined) return
                    try {
                        val body = SelectedPeersDiffResponse.ADAPTER.decode(response!!)
                        val entries =
                            body.entries.map {
                                SelectedPeersDiffEntry(it.peer_id, it.priority)
                            }
                        controllerContainer.participantController.updateSelectedPeersDiff(entries)
                    } catch (e: Exception) {
                        logger.debug("HiveController: Error in selected peer diff $e")
                    }
                }
            }

        val onPeerLeft =
            object : MessageHandler {
                override fun onMessage(
                    status: Int,
                    error: String?,
                    response: ByteArray?,
                ) {
                    logger.debug("HiveController::onPeerLeaveBroadcast")
                    if (!joined) return
                    try {
                        // runBlocking holds the socket callback thread until the peer's consumers
                        // are cleaned up. Only then is the participant removed.
                        val participantId = PeerLeaveBroadcastResponse.ADAPTER.decode(response!!).participant_id
                        if (participantId == getLocalPeerId()) return

                        logger.debug("HiveController: Peer left broadcast: $participantId")
                        runBlocking {
                            hiveMediaController.cleanupConsumersFor(participantId)
                        }
                        controllerContainer.participantController.onPeerLeft(WebSocketPeerLeftUser(participantId))
                    } catch (e: Exception) {
                        logger.debug("HiveController: Error in peer left broadcast $e")
                    }
                }
            }

        val onProducerClosed =
            object : MessageHandler {
                override fun onMessage(
                    status: Int,
                    error: String?,
                    response: ByteArray?,
                ) {
                    if (!joined) return
                    try {
                        // Drops the producer from the record, closes the local consumer mapped to
                        // it, reports screen-share end for a joined peer, and finally removes the
                        // mapping. A missing consumer id is only logged, because the closeConsumer
                        // extension ignores null.
                        val body = PeerProducerCloseBroadcastResponse.ADAPTER.decode(response!!)
                        if (body.participantId == getLocalPeerId()) return

                        val producerState = body.producerState
                        logger.debug("HiveController: Producer closed broadcast ${body.participantId}")
                        consumers = consumers.filter { it.producerId != producerState!!.producer_id }.toMutableList()
                        val producerId = producerState!!.producer_id
                        val consumerId = hiveMediaController.consumerIdsByProducerId[producerId]
                        if (consumerId == null) {
                            logger.debug("HiveController: No consumer found for producer: $producerId")
                        }
                        logger.debug("HiveController: Closing consumer $consumerId for $producerId")
                        // Blocks the socket callback thread until the consumer is closed.
                        runBlocking {
                            hiveMediaController.closeConsumer(consumerId)
                        }
                        if (producerState.screen_share) {
                            if (data.getJoinedParticipants().find { it.id == body.participantId } != null) {
                                val screenSharePeer = data.getJoinedParticipants().find { it.id == body.participantId }
                                if (screenSharePeer != null) {
                                    controllerContainer.participantController.onPeerScreenSharedEnded(screenSharePeer)
                                }
                            }
                        }
                        logger.debug("HiveController: Closed consumer $consumerId")
                        hiveMediaController.consumerIdsByProducerId.remove(producerId)
                    } catch (e: Exception) {
                        logger.debug("HiveController: Error on Producer close broadcast $e")
                    }
                }
            }

        // global peer pin broadcast
        val onGlobalPeerPin =
            object : MessageHandler {
                override fun onMessage(
                    status: Int,
                    error: String?,
                    response: ByteArray?,
                ) {
                    if (!joined) return

                    try {
                        // A broadcast with no body clears the pin instead of being treated as an
                        // error.
                        if (response != null) {
                            val pinnedPeerId = GlobalPeerPinningBroadcastResponse.ADAPTER.decode(response).participant_id
                            logger.debug("HiveController: Pinning peerId: $pinnedPeerId")
                            controllerContainer.participantController.onPinPeer(pinnedPeerId)
                        } else {
                            controllerContainer.participantController.onPinPeer(null)
                        }
                    } catch (e: Exception) {
                        logger.debug("HiveController: Error on global peer pin broadcast $e")
                    }
                }
            }

        val onBroadcastMessage =
            object : MessageHandler {
                override fun onMessage(
                    status: Int,
                    error: String?,
                    response: ByteArray?,
                ) {
                    // This handler runs whether or not the room has been joined. A null body is
                    // ignored.
                    if (response != null) {
                        try {
                            val deliveryMessage = BroadcastMessage.ADAPTER.decode(response)
                            val payload = with(JsonConverter) { json.decodeByteString(deliveryMessage.payload) }.jsonObject
                            val values = HashMap<String, Any>()
                            // Only primitive values are passed on, and primitives that convert to
                            // null are dropped. Example: a payload {"a":1,"b":{"c":2}} yields a
                            // map holding only "a".
                            for ((key, value) in payload) {
                                val primitive = value as? JsonPrimitive ?: continue
                                val converted = with(JsonConverter) { primitive.primitiveToValue() } ?: continue
                                values[key] = converted
                            }
                            controllerContainer.selfController.notifyListeners {
                                it.onRoomMessage(deliveryMessage.type, values)
                            }
                        } catch (e: Exception) {
                            logger.error("HiveController: Error in broadcast message $e")
                        }
                    }
                }
            }

        val onMediaRoomTermination =
            object : MessageHandler {
                override fun onMessage(
                    status: Int,
                    error: String?,
                    response: ByteArray?,
                ) {
                    // This still runs after onRoomLeft has cleared `joined`, because
                    // roomJoinCompleted stays true once set.
                    if (!joined && !roomJoinCompleted) return
                    try {
                        val reason = MediaRoomTerminationBroadcastResponse.ADAPTER.decode(response!!).reason
                        logger.debug("HiveController: media hub terminated with reason: $reason")
                        scope.launch {
                            controllerContainer.eventEmitter.emit(CoreEvent.OnRemovedFromMeeting)
                        }
                    } catch (e: Exception) {
                        logger.debug(
                            "HiveController: failed to handle MediaRoomTerminationBroadcastResponse: ${e.message}",
                        )
                    }
                }
            }

        socketHandler.registerBroadcastListeners(
            onPeerJoined,
            onProducerCreated,
            onProducerToggled,
            onSelectedPeers,
            onSelectedPeersDiff,
            onPeerLeft,
            onProducerClosed,
            onGlobalPeerPin,
            onBroadcastMessage,
            onMediaRoomTermination,
        )
    }

    /**
     * Resets the media layer and the local records, then joins through the node socket and sets up
     * transports. completeJoinRoom catches its own errors, so this catch only sees failures from
     * the node join or transport setup. Here the failure callback is invoked but not cleared, and
     * joinInProgress stays true.
     */
    private suspend fun joinMediaRoom(forceJoin: Boolean = false) {
        hiveMediaController.reset()
        resetJoinState()
        joinInProgress = true
        try {
            socketHandler.joinRoom(
                controllerContainer.metaController.getRoomUuid(),
                displayName = controllerContainer.selfController.selfParticipant.name,
                prejoined = forceJoin,
            )
            hiveMediaController.setupTransports(null)
            completeJoinRoom()
        } catch (e: Exception) {
            logger.error("HiveController: Error on sending join room request: $e")
            controllerContainer.eventEmitter.emit(CoreEvent.OnRoomJoinFailed(e))
            onJoinFailed?.invoke(MeetingError(ErrorCode.Join_Room_Failed))
        }
    }

    /**
     * Entry point for a join. It sends the room-socket join request, stops when this client is
     * waitlisted, loads the meeting start time (a failure there is only logged), then runs the
     * media join under joinMutex. If a call is made while earlier callbacks are still pending, the
     * earlier ones are kept, but this call's onFailed is still invoked directly by its own catch.
     */
    override suspend fun joinRoom(
        onComplete: (() -> Unit)?,
        onFailed: ((MeetingError) -> Unit)?,
    ) {
        controllerContainer.eventEmitter.emit(CoreEvent.OnRoomJoinStarted)
        if (this.onJoinCompleted == null) {
            this.onJoinCompleted = onComplete
        }
        if (this.onJoinFailed == null) {
            this.onJoinFailed = onFailed
        }
        val peerId = controllerContainer.metaController.getPeerId()
        val displayName = controllerContainer.selfController.selfParticipant.name
        val userId = controllerContainer.selfController.selfParticipant.userId
        try {
            controllerContainer.metaController.setRoomUuid("")
            val request =
                JoinRoomRequest(
                    peer = Peer(peer_id = peerId, user_id = userId, display_name = displayName),
                    room_uuid = controllerContainer.metaController.getRoomUuid(),
                )
            val joinRoomResponse =
                socketService.requestResponse(
                    RoomRequestType.JOIN_ROOM.code,
                    JoinRoomRequest.ADAPTER.encode(request),
                )
            if (joinRoomResponse == null) {
                logger.error("HiveController::joinRoom::socket response is null")
                throw Exception("Failed to join room")
            }
            logger.verbose("HiveController::join to socket room")

            val waitlisted = PeerInfoResponse.ADAPTER.decode(joinRoomResponse).peer?.waitlisted ?: false
            // A waitlisted client is marked WAITING and stops here without any media join.
            // connectMedia later calls joinRoom again for a client in this state.
            if (waitlisted) {
                logger.debug("HiveController::joinRoom::self is waitlisted")
                controllerContainer.selfController.selfParticipant.waitListStatus = WaitListStatus.WAITING
                controllerContainer.selfController.notifyListeners {
                    it.onWaitListStatusUpdated(WaitListStatus.WAITING)
                }
                return
            }

            val loadMeetingStartedRes = loadMeetingStartedTimestamp()
            if (loadMeetingStartedRes is Result.Failure) {
                logger.errorWithException(
                    "HiveController::joinRoom::failed to load meeting started timestamp",
                    loadMeetingStartedRes.value,
                )
            }

            controllerContainer.participantController.handleSocketServiceRoomJoined()
            joinMutex.withLock {
                joinMediaRoom()
            }
        } catch (e: Exception) {
            logger.errorWithException("HiveController::joinRoom", e)
            controllerContainer.eventEmitter.emit(CoreEvent.OnRoomJoinFailed(e))
            onFailed?.invoke(MeetingError(ErrorCode.Join_Room_Failed))
        }
    }

    /**
     * Rebuilds one transport after a failure. The ICE servers are fetched before the old transport
     * is closed, so if that fetch throws, the transport is left as it was.
     */
    suspend fun reconnectTransport(transport: HiveTransport) {
        // Skipped while a first join is still running, since that join sets up its own transports.
        if (!joined && joinInProgress) {
            return
        }
        val iceServers = controllerContainer.apiClient.getICEServers().iceServers
        transport.close()
        // a receiving transport only needs its consumers recreated
        if (transport.direction != RtpTransceiverDirection.SendOnly) {
            hiveMediaController.cleanupConsumers()
            hiveMediaController.createWebRtcTransportRecv(null, iceServers)
            pendingPeerIds = LinkedHashSet()
            controllerContainer.participantController.refreshGridParticipants(true)
            return
        }
        hiveMediaController.createWebRtcTransportProd(null, iceServers)
        logger.debug("HiveUtils: Transport connected now need to start creating producers")
        val videoTrack =
            if (controllerContainer.selfController.selfParticipant.isVideoEnabled) {
                controllerContainer.platformUtilsProvider.mediaUtils.getVideoTrack()
            } else {
                null
            }
        // On the send side the camera producer is reset with the camera track only if video is
        // enabled. The mic is always unpaused and shared again, then muted when self audio is off,
        // so its producer matches the participant's state.
        hiveMediaController.resetVideoProducers(videoTrack, null)
        hiveMediaController.setProducerPaused(ProducerType.MIC.toString(), false)
        hiveMediaController.shareMic(controllerContainer.platformUtilsProvider.mediaUtils.getAudioTrack())
        if (!controllerContainer.selfController.selfParticipant.isAudioEnabled) {
            hiveMediaController.muteSelfAudio()
        }
    }

    /**
     * Runs the inherited handling first, then removes the local producers on `scope` with the
     * reason "leave_stage".
     */
    override fun closeProducers() {
        super.closeProducers()
        scope.launch {
            hiveMediaController.cleanupProducers("leave_stage")
        }
    }

    /**
     * Shares mic and camera on `scope`. Audio also requires a meeting type that isNotChat, and
     * video a meeting type that isVideoRoom. A null track from the platform throws inside the
     * coroutine. Each track is enabled before it is shared.
     */
    override fun createProducers() {
        val mediaConfig = controllerContainer.metaController.getMediaConfig()
        scope.launch {
            if (controllerContainer.selfController.isAudioAllowed() &&
                mediaConfig.enableAudio &&
                controllerContainer.selfController.selfParticipant.selfController.isAudioAllowed() &&
                with(RoomTypes) { controllerContainer.metaController.getMeetingType().isNotChat() }
            ) {
                logger.debug("HiveController: shareMic")
                val audioTrack = controllerContainer.platformUtilsProvider.mediaUtils.getAudioTrack()!!
                audioTrack.enabled = true
                hiveMediaController.shareMic(audioTrack)
            }
            if (controllerContainer.selfController.isVideoAllowed() &&
                controllerContainer.selfController.selfParticipant.isVideoEnabled &&
                mediaConfig.enableVideo &&
                with(RoomTypes) { controllerContainer.metaController.getMeetingType().isVideoRoom() }
            ) {
                logger.debug("HiveController: shareCam")
                val videoTrack = controllerContainer.platformUtilsProvider.mediaUtils.getVideoTrack()!!
                videoTrack.enabled = true
                hiveMediaController.shareCam(videoTrack)
            }
        }
    }

    override fun onWaitlistEntryRejected() {
        // The listener's default is named explicitly because several supertypes declare this
        // method.
        super<RoomEventListener>.onWaitlistEntryRejected()
        // The failure callback runs at most once, on controllerScope, and is then cleared.
        controllerScope.launch {
            val onFailed = onJoinFailed
            if (onFailed != null) {
                onFailed(MeetingError(ErrorCode.Join_Room_Failed))
                onJoinFailed = null
            }
        }
    }

    override suspend fun isPeerProducing(peerId: String): Boolean {
        return hiveMediaController.getMediaStateManager().isPeerProducing(peerId)
    }

    override suspend fun isSelfProducing(): Boolean {
        return hiveMediaController.getMediaStateManager().isSelfProducing()
    }

    /**
     * Starts the media-event collection and registers the room listener and the broadcast
     * handlers. Until this runs, no broadcasts or media-layer events reach this controller.
     */
    override fun init() {
        scope.launch {
            handleHiveInternalEvents()
        }
        registerRoomEvents()
        setupSocketListeners()
    }

    /**
     * Reconnects media only for a client that has already joined or is waiting. joinRoom then
     * resets the media layer and sets up transports again inside joinMediaRoom.
     */
    override fun connectMedia() {
        val isWaiting =
            controllerContainer.selfController.selfParticipant.waitListStatus == WaitListStatus.WAITING
        if (controllerContainer.selfController.isRoomJoined || isWaiting) {
            scope.launch {
                controllerContainer.mediaController.setupTransports(null)
                joinRoom()
            }
        }
    }

    /**
     * Makes a peer's media flow again. Peers with no recorded producers are ignored. With
     * consumeOnly, or when any recorded producer has no local consumer id, the whole peer is
     * consumed again. Otherwise only consumers that are paused locally while the recorded server
     * state is unpaused are resumed.
     */
    suspend fun activatePeer(
        peerId: String,
        consumeOnly: Boolean? = false,
    ) {
        logger.debug("HiveController: activatePeer $peerId")
        val peerConsumers = consumers.filter { it.peerId == peerId }

        if (peerConsumers.isEmpty()) {
            logger.debug("HiveUtils: activatePeer $peerId: Not an active peer")
            return
        }
        if (consumeOnly == true) {
            hiveMediaController.consumePeer(peerId)
            return
        }

        // consumers that are running locally but still paused on the server
        val pausedOnServer = ArrayList<String>()
        // Example: recorded producers p1 (audio) and p2 (video). If p2 has no consumer id, `all`
        // stops there and the peer is consumed again. If both have ids and p2's local consumer is
        // paused while its record says unpaused, only p2 is resumed.
        val allConsumersFound =
            peerConsumers.all {
                val consumerId = hiveMediaController.consumerIdsByProducerId[it.producerId] ?: return@all false
                val localConsumer = hiveMediaController.consumers[consumerId]
                if (localConsumer != null && !it.paused && localConsumer.isPaused) {
                    pausedOnServer.add(consumerId)
                }
                true
            }
        if (!allConsumersFound) {
            hiveMediaController.consumePeer(peerId)
            return
        }
        for (consumerId in pausedOnServer) {
            hiveMediaController.handleResumeConsumer(consumerId)
        }
    }

    /**
     * Acts only after a join. The records are cleared right away and the media layer is cleaned up
     * later on `scope`, while video views are destroyed immediately, so the views can go before
     * the consumers and transports do.
     */
    override fun disconnectMedia() {
        if (controllerContainer.selfController.isRoomJoined) {
            resetJoinState()
            scope.launch {
                controllerContainer.mediaController.cleanupProducers(null)
                controllerContainer.mediaController.cleanupConsumers()
                controllerContainer.mediaController.reset()
            }
            controllerContainer.platformUtilsProvider.videoUtils.destroyAll()
        }
    }

    suspend fun broadcastMessage(
        type: String,
        payload: JsonObject,
    ) {
        socketHandler.broadcastMessage(type, payload)
    }

    suspend fun broadcastToPeers(
        type: String,
        peerIds: List<String>,
        payload: JsonObject,
    ) {
        socketHandler.broadcastMessageToPeers(type, peerIds, payload)
    }

    /**
     * Only `joined` is cleared. roomJoinCompleted, the records and the media layer are left as
     * they are.
     */
    fun onRoomLeft() {
        joined = false
    }

    /**
     * Pauses only camera consumers. Audio and screen share keep flowing. A peer leaves
     * pendingPeerIds only when one of its camera consumers was actually paused.
     */
    suspend fun deactivatePeer(peerId: String) {
        logger.debug("HiveController: deactivatePeer $peerId")
        val peerConsumers = consumers.filter { it.peerId == peerId }

        for (consumer in peerConsumers) {
            if (consumer.kind == "video" && !consumer.isScreenShare) {
                val remoteConsumerId = hiveMediaController.consumerIdsByProducerId[consumer.producerId]

                if (remoteConsumerId != null) {
                    hiveMediaController.handlePauseConsumer(remoteConsumerId)
                    pendingPeerIds.remove(peerId)
                    continue
                }
                logger.debug("HiveUtils: Consumer not found in deactivate producers ${consumer.producerId}")
            } else {
                logger.debug("HiveUtils: We don't want to pause audio or screenshare")
            }
        }
    }

    /**
     * Runs the inherited connection first, then joins on `scope` with no callbacks.
     */
    override fun connectToRoomNode() {
        super.connectToRoomNode()
        scope.launch {
            joinRoom()
        }
    }

    private suspend fun producerToggleRefresh(roomConsumer: HiveConsumer, result: ProducerState) {
        if (result.pause) {
            roomConsumer.pause()
            hiveMediaController.handlePauseConsumer(roomConsumer.consumerId)
        } else {
            roomConsumer.resume()
            hiveMediaController.handleResumeConsumer(roomConsumer.consumerId)
        }
    }

	private class DefaultRoomListener : RoomEventListener

	private suspend fun mediaRoomTermination() {
        hiveMediaController.onMediaRoomTerminated()
    }

    // The internal room events arrive under the names that the stage, the waiting room and the
    // sockets emit them with.
    override fun onConnected() = closeProducers()
    override fun onDisconnected() = createProducers()
    override fun onReconnected() = disconnectMedia()
    override fun onRetry() = connectToRoomNode()
    override fun onDestroy() = connectMedia()

    /**
     * connect and reset are the RoomSession entry points, and they map to connecting and
     * disconnecting media.
     */
    override fun connect() = connectMedia()

    override fun reset() = disconnectMedia()

    /**
     * Adds a remote peer announced by broadcast. Self and a broadcast with no participant are
     * ignored. The peer starts with defaults: an empty userId when none was sent, not host,
     * default flags, empty extra fields, joined, not pinned. The Hive grid is refreshed
     * afterwards.
     */
    private suspend fun peerJoined(input: ByteArray?) {
        logger.debug("HiveDebug: Peer Joined Broadcast")
        if (!joined) return
        try {
            val message = PeerJoinBroadcastResponse.ADAPTER.decode(input!!)
            val peerInfo = message.participant ?: return
            logger.debug("HiveController: Got peer joined with Id: ${peerInfo.peer_id}")
            if (getLocalPeerId() == peerInfo.peer_id) return
            val meetingParticipant = WebSocketMeetingPeerUser(
                id = peerInfo.peer_id,
                userId = peerInfo.user_id ?: "",
                name = peerInfo.display_name,
                isHost = false,
                permissions = Flags(),
                extra = Extra(
                    audioEnabled = "",
                    videoEnabled = ""
                ),
                joinedRoom = true,
                isPinned = false
            )
            controllerContainer.participantController.onPeerJoined(meetingParticipant)
            controllerContainer.participantController.refreshGridParticipantsHive()
        } catch (e: Exception) {
            logger.debug("HiveController: Error in peer joined broadcast")
        }
    }


    private suspend fun peerLeave(peerId: String) {
        hiveMediaController.cleanupConsumersFor(peerId)
    }

    private suspend fun peerProducerClose(producerId: String?) {
        producerId ?: return
        hiveMediaController.closeProducer(producerId, null)
    }

    private suspend fun producerToggleFirst() {
        controllerContainer.selfController.disableAudio()
    }

    private suspend fun producerToggleSecond() {
        controllerContainer.selfController.disableVideo()
    }

    private fun getLocalPeerId(): String {
        // Read from the meta controller on every call, so it follows any change to the peer id.
        return controllerContainer.metaController.getPeerId()
    }

    companion object {
        // stage status of a user from the room's stage lists
        private fun stageFor(
            stage: RoomStageState,
            userId: String,
        ): StageStatus =
            when {
                stage.onStagePeerIds.contains(userId) -> StageStatus.ON_STAGE
                stage.approvedStagePeerIds.contains(userId) -> StageStatus.ACCEPTED_TO_JOIN_STAGE
                stage.requestStagePeerIds.contains(userId) -> StageStatus.REQUESTED_TO_JOIN_STAGE
                else -> StageStatus.OFF_STAGE
            }

        /**
         * Participants are matched to the stage lists by user_id, not by peer id. A missing
         * user_id gives OFF_STAGE and an empty userId. Each participant starts audio-muted with
         * video off.
         */
        private fun buildStageParticipant(
            participant: media.edge.RoomParticipants,
            stage: RoomStageState?,
        ): WebSocketMeetingPeerUser {
            val userId = participant.user_id
            val stageStatus =
                if (stage != null && userId != null) {
                    stageFor(stage, userId)
                } else {
                    StageStatus.OFF_STAGE
                }
            return WebSocketMeetingPeerUser(
                id = participant.peer_id,
                userId = participant.user_id ?: "",
                name = participant.display_name,
                audioMuted = true,
                flags = ParticipantFlags(hiddenParticipant = false),
                presetInfo = PeerPresetInfo("", ""),
                stageStatus = WebSocketStageStatus.valueOf(stageStatus.name),
                videoEnabled = false,
            )
        }
    }
}

internal suspend fun MediaHive.closeConsumer(consumerId: String?) {
    // A null id does nothing, so callers can pass a map lookup that found nothing.
    if (consumerId != null) closeConsumer(consumerId, null)
}

/**
 * Media state and consumers are dropped and the transports closed, ready for a new join.
 */
internal suspend fun MediaHive.reset() {
    cleanupConsumers()
    cleanupTransport()
}

/**
 * Only the mic is paused here; unpausing it shares the mic again.
 */
internal suspend fun MediaHive.setProducerPaused(kind: String, paused: Boolean) {
    if (kind != ProducerType.MIC.toString()) return
    if (paused) pauseMic() else unmuteSelfAudio()
}

/**
 * A terminated media hub is left by a forced rejoin.
 */
internal suspend fun MediaHive.onMediaRoomTerminated() = eventFlow.emit(hive2.HiveEvent("rejoin", true))

/**
 * A new MediaState wrapper is made on every call. It keeps no state of its own.
 */
internal fun MediaHive.getMediaStateManager() = MediaState(this)

/**
 * Who produces media right now: a peer while one of its consumers runs, self while a local track
 * is enabled.
 */
internal class MediaState(private val hive: MediaHive) {
    // False when there are no consumers. A peer counts as producing while at least one of its
    // consumers is unpaused.
    fun isPeerProducing(peerId: String) = hive.consumers.values.any { it.producingPeerId == peerId && !it.isPaused }

    fun isSelfProducing(): Boolean {
        val (audioTrack, videoTrack) = hive.getLocalTracks()
        // A null track counts as not producing.
        return audioTrack?.enabled == true || videoTrack?.enabled == true
    }
}

/**
 * Looks up the consumer mapped to the producer id and closes that consumer. An unknown id yields
 * null and does nothing.
 */
internal suspend fun MediaHive.closeProducer(producerId: String, confirm: Boolean?) =
    consumerIdsByProducerId[producerId]?.let { closeConsumer(it, confirm) }

/*
 * The platform media as the hive controller names it: the platform's media utilities are also the
 * engine's, which make the self tracks.
 */
internal fun app.android.MediaUtils.getAudioTrack() = (this as app.middleware.MediaUtils).createAudioTrack()
/**
 * The cast throws ClassCastException when the platform media utilities are not also
 * app.middleware.MediaUtils. The same holds for the audio variant above.
 */
internal fun app.android.MediaUtils.getVideoTrack() = (this as app.middleware.MediaUtils).getOrCreateVideoTrack()
