/*
 * Tracks who is in a meeting room and keeps the visible participant grid in step with socket
 * events. Construction branches on meeting type: chat rooms register a JOIN_ROOM handler that
 * reloads a chat user list, and every other room subscribes to peer, pin, speaker, mute, consumer
 * and stage events on the room socket. Arriving peers land in joinedParticipants or
 * hiddenParticipants, and the current grid page lives in activeParticipants, which is rebuilt by
 * processNewPage or updateActiveParticipantsHiveNode and paged through setPage with pageState.
 * When isHive is true, grid changes also activate and deactivate peers through the HiveController,
 * and priorities held in PeerOrdering decide which peers fill page 0. Room-wide listeners are
 * reached through emitEvent, which drops events until the room is joined, and per-peer listeners
 * through participantUpdateMulticaster.
 */
package app.controllers

import app.android.VideoUtils
import app.media.PeerPriority
import events.EventEmitter
import events.RoomEventListener
import events.ThreadSafeListenerMap
import ma.RoomEvent
import ma.RoomPeerInfo
import ma.RoomSocketHandler
import listeners.ParticipantEventsListener
import listeners.ParticipantUpdateListener
import app.media.DyteJoinedMeetingParticipant
import app.media.PeerOrdering
import app.media.RoomParticipants
import app.media.SelfParticipant
import app.media.ViewType
import app.model.ParticipantInfo
import chat2.MeetingParticipant
import com.shepeliev.webrtckmp.VideoStreamTrack
import app.socket.MediaConstants
import app.socket.MediaRoomClient
import app.socket.MessageHandler
import app.util.LockedList
import app.util.RoomTypes
import app.util.SynchronizedList
import dyte.core.VideoView
import app.waitlist.WaitlistController
import host.HostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import observability.DyteLogger
import events.SocketEvent
import signaling.ApiMethod
import signaling.WebSocketEvent
import socket.RoomNodeSocket
import socket.SocketEventListener
import socket.inbound.ParticipantFlags
import socket.inbound.WebSocketActiveSpeakerModel
import socket.inbound.WebSocketConsumerControl
import socket.inbound.WebSocketResumeConsumer
import socket.inbound.WebSocketGetPage
import socket.inbound.WebSocketMeetingPeerUser
import socket.inbound.WebSocketPeerLeftUser
import socket.inbound.WebSocketPeerMuted
import socket.inbound.WebSocketPeerPinned
import socket.inbound.WebSocketSelectedPeersModel
import socket.inbound.WebSocketStageStatus
import socket.inbound.toJoinedParticipant
import room.RoomState
import socket.room.AddedParticipant
import socket.room.GetAllAddedParticipantsResponse
import messages.PeerInfoResponse
import media.edge.SelectedPeersDiffEntry
import ra.JoinRoomModel
import kotlin.math.ceil

/**
 * The init block wires event sources according to meetingType, and meetingType is a val, so a
 * controller built for chat never receives meeting socket events and the reverse. selfParticipant
 * and waitlistController are lateinit and must be assigned by the owner before events arrive,
 * because almost every handler and emitEvent read selfParticipant.
 */
class ParticipantController internal constructor(
    consumerController: ConsumerController?,
    isHive: Boolean,
    participantInfo: ParticipantInfo,
    videoUtils: VideoUtils?,
    socketController: RoomNodeSocket,
    hostController: HostController,
    hiveController: RoomSession?,
    scope: CoroutineScope,
    flutterNotifier: MeetingListener,
    meetingType: ViewType,
    socketService: MediaRoomClient?,
    roomSocketHandler: RoomSocketHandler,
    participantUpdateMulticaster: ThreadSafeListenerMap<String, ParticipantUpdateListener>
) : EventEmitter<ParticipantEventsListener>(), ParticipantsRefresher, RoomEventListener {

    /**
     * Only the non-hive path of onPeerVideoMuted reads it, to map a consumer id to its kind and
     * app data; when it is null that lookup yields no app data and the event is logged and
     * dropped.
     */
    private val consumerController: ConsumerController?
    private val isHive: Boolean
    /**
     * presetInfo.gridInfo.maxParticipants is the grid size read by paging, grid filling and the
     * self-tile checks; setMaxParticipants writes to it, so every reader sees the new size at
     * once.
     */
    private val participantInfo: ParticipantInfo
    /**
     * Owns camera and screen-share views; every call goes through ?., so with no VideoUtils view
     * cleanup is skipped and getScreenShareView throws.
     */
    private val videoUtils: VideoUtils?
    private val socketController: RoomNodeSocket
    private val hostController: HostController
    /**
     * broadcastMessage and updateActiveParticipantsHiveNode cast this with as when isHive is true,
     * so in a hive meeting it must then be a HiveController; the other call sites use a safe cast
     * or an is check.
     */
    internal val hiveController: RoomSession?
    private val scope: CoroutineScope
    /**
     * Receives ScreenSharesUpdated with the full list of sharing participants each time a screen
     * share starts or ends.
     */
    private val flutterNotifier: MeetingListener
    private val meetingType: ViewType
    /**
     * Used only in chat rooms, for the JOIN_ROOM notification handler and the
     * GET_ALL_ADDED_PARTICIPANTS request; when null, the handler is never set and
     * refreshAllParticipants logs and returns.
     */
    private val socketService: MediaRoomClient?
    private val roomSocketHandler: RoomSocketHandler
    /**
     * Per-peer listeners keyed by peer id; replacePeerId moves a key's listeners and reset clears
     * them all.
     */
    private val participantUpdateMulticaster: ThreadSafeListenerMap<String, ParticipantUpdateListener>

    /**
     * Read by nearly every path (page building, grid filling, event guard), so any event arriving
     * before assignment fails on the uninitialized property; only the peer-ordering flow checks
     * isInitialized first.
     */
    lateinit var selfParticipant: SelfParticipant
    /**
     * Read only when building RoomParticipants snapshots for sendParticipantsUpdate.
     */
    lateinit var waitlistController: WaitlistController

    /**
     * Set by the join model and by onPinPeer, and cleared on unpin or when the pinned peer leaves;
     * setPage uses it to put the pinned peer at the head of later pages.
     */
    private var pinnedPeerId: String? = null
    /**
     * Holds the id of the last speaker found in joinedParticipants; it is set to null on
     * no-speaker events and is read only through getActiveSpeaker.
     */
    private var activeSpeakerId: String? = null

    /**
     * Every visible peer plus self; both add paths search by id first, so an id appears at most
     * once. Hidden and recorder peers never enter it.
     */
    val joinedParticipants = LockedList<DyteJoinedMeetingParticipant>()
    /**
     * The tiles of the current page in display order; processNewPage keeps existing tiles in their
     * slots, and other writers clear and refill it.
     */
    val activeParticipants = SynchronizedList<DyteJoinedMeetingParticipant>()
    /**
     * Peers flagged hidden or recorder; onPeerLeft removes from here only when the id is not in
     * joinedParticipants.
     */
    private val hiddenParticipants = SynchronizedList<DyteJoinedMeetingParticipant>()
    /**
     * Chat roster, replaced as a whole by each successful refreshAllParticipants.
     */
    private val chatUsers = mutableListOf<app.media.ParticipantInfo>()
    /**
     * The peers currently selected for consumption; setSelectedPeers swaps the reference instead
     * of mutating it, so a set returned by getSelectedPeers is not changed by later selections.
     */
    private var activeRoomPeers: Set<String> = LinkedHashSet()

    /**
     * Holds per-peer priorities; its peer flow drives active speaker changes in hive meetings, and
     * its ordering chooses who fills page 0.
     */
    private val peerOrdering = PeerOrdering()
    /**
     * Positional fields are page count, current page number and two navigation flags; it starts as
     * zero pages on page 0 and only updatePageState replaces it.
     */
    private var pageState: GridInfo = GridInfo(0, 0, false, false)

    /**
     * Per-peer listener dispatch runs here, so callers of dispatchParticipantUpdate return before
     * any listener has run.
     */
    private val ioScope = MainScope()

    /**
     * Filled by cacheHiveRoomPeersInfo and by PeerJoined room events;
     * getHiveJoinedMeetingParticipant removes an entry when it uses it, so each cached info serves
     * one join, and reset clears it.
     */
    private val peerInfoCache: MutableMap<String, RoomPeerInfo> = mutableMapOf()

    /**
     * Fields are assigned before the subscriptions below because the listeners and launched flows
     * capture them.
     */
    init {
        this.consumerController = consumerController
        this.isHive = isHive
        this.participantInfo = participantInfo
        this.videoUtils = videoUtils
        this.socketController = socketController
        this.hostController = hostController
        this.hiveController = hiveController
        this.scope = scope
        this.flutterNotifier = flutterNotifier
        this.meetingType = meetingType
        this.socketService = socketService
        this.roomSocketHandler = roomSocketHandler
        this.participantUpdateMulticaster = participantUpdateMulticaster

        if (meetingType == ViewType.CHAT) {
            initChat()
        } else {
            subscribeToMeetingRoomEvents()
        }
    }

    /**
     * Builds the grid for pageNumber from server or locally computed peer ids. A page change
     * replaces the whole grid, while a refresh of the same page diffs against the current tiles so
     * unchanged peers keep their slots; in hive meetings peers leaving the grid are deactivated
     * and newcomers activated. oldPage must be the page shown before this call, because pageState
     * moves to pageNumber only at the end.
     */
    private fun processNewPage(peerIds: List<String>, pageNumber: Int, oldPage: Int) {
        // Ids not in joinedParticipants are dropped here, so a page may hold fewer tiles than ids
        // requested.
        val newPageParticipants = resolveParticipants(peerIds).toMutableList()
        var shouldSortParticipants = true

        // Self takes a tile only on page 0, and in a webinar only while on stage; for example a
        // webinar attendee who is off stage never sees their own tile on page 0.
        val isSelfOnPage = pageNumber == 0 && (meetingType != ViewType.WEBINAR || selfParticipant.stageStatus == StageStatus.ON_STAGE)
        if (isSelfOnPage) {
            newPageParticipants.add(selfParticipant)
        }

        // Captured before the grid is touched so the hive release step below can tell which peers
        // were on the previous page.
        val oldPageIds = activeParticipants.getItems().map { it.id }.toSet()
        val newPageIds = peerIds.toSet()

        // Self belongs only on page 0, so moving to a later page strips its tile before the grid
        // is rebuilt.
        if (pageNumber > 0) {
            activeParticipants.removeWhere { it.id == selfParticipant.id }
        }

        if (oldPage != pageNumber) {
            // Page changed: replace entire list with new page data
            activeParticipants.clear()
            activeParticipants.addAll(newPageParticipants.toList())

            if (isHive) {
                // The selection is the requested ids as given, without self, even when self was
                // added to the grid.
                setSelectedPeers(newPageIds.toMutableSet())

                // Release runs before activation inside one coroutine; it iterates a snapshot so
                // joins and leaves during the loop do not disturb it, and self is never
                // deactivated or activated.
                scope.launch {
                    // Release the peers that left the grid, then consume the peers of the new page
                    for (participant in joinedParticipants.snapshot()) {
                        val peerId = participant.id
                        if (peerId in oldPageIds && peerId !in newPageIds && peerId != selfParticipant.id) {
                            (hiveController as? HiveController)?.deactivatePeer(peerId)
                            videoUtils?.removeCameraView(participant)
                        }
                    }
                    for (peerId in newPageIds) {
                        if (peerId != selfParticipant.id) {
                            (hiveController as? HiveController)?.activatePeer(peerId)
                        }
                    }
                }
            }
        } else {
            // Same page: diff-based update against the current grid
            val placeholders = newPageParticipants.replaceList(activeParticipants.getItems())
                .toMutableList()
            // Newcomers not yet on the grid; addedPeers keeps a full copy because placeholders is
            // consumed as freed slots are filled.
            val addedPeers = placeholders.toList()
            // Tiles on the grid whose id is no longer requested.
            val removals = activeParticipants.getItems().replaceList(newPageParticipants)

            // An empty webinar page with nothing to remove means no one is on stage, so the grid
            // is emptied outright.
            if (meetingType == ViewType.WEBINAR &&
                newPageParticipants.isEmpty() &&
                removals.isEmpty()
            ) {
                activeParticipants.clear()
            } else if (placeholders.isEmpty() && removals.isEmpty()) {
                // Nothing was added or removed, so the change event is sent only when self is on
                // the page, because self's tile was appended to the list.
                shouldSortParticipants = isSelfOnPage
            }

            // Remove each participant that left the page and put a new one in its slot
            removals.forEach { removed ->
                var idx = 0
                // Each removal came from activeParticipants, so the search finds its index before
                // the removal at that index.
                while (idx < activeParticipants.size && activeParticipants[idx].id != removed.id) idx++
                activeParticipants.removeAt(idx)
                videoUtils?.removeCameraView(removed)
                // The first newcomer takes the freed slot: grid [A, B, C] with ids [A, C, D] gives
                // removals [B] and placeholders [D], so B's index 1 goes to D and the grid becomes
                // [A, D, C].
                placeholders.firstOrNull()?.let { placeholder ->
                    activeParticipants.add(idx, placeholder)
                    placeholders.remove(placeholder)
                }
            }

            // New participants without a freed slot are appended
            placeholders.forEach { activeParticipants.add(it) }

            // Here the selection is taken from the grid itself, so it includes self when self's
            // tile is shown, unlike the page-change path above.
            if (hiveController is HiveController) {
                val remotePeers = activeParticipants.getItems()
                    .map { it.id }
                setSelectedPeers(remotePeers.toMutableSet())
                scope.launch {
                    // Deactivations are issued before activations, both in one coroutine off the
                    // caller's thread.
                    removals.forEach { hiveController.deactivatePeer(it.id) }
                    addedPeers.forEach { hiveController.activatePeer(it.id) }
                }
            }
        }

        // Records pageNumber as the current page and recomputes the page count.
        updatePageState(pageNumber)
        if (shouldSortParticipants) {
            // The emitted list is deduplicated by id; the stored grid is left as it is.
            emitEvent { listener -> listener.sendActiveParticipantsChanged(activeParticipants.distinctBy { it.id }) }
        }
    }

    /**
     * Preloads peer info for every peer in the room so later joins can skip a per-peer lookup; any
     * failure is logged and whatever was cached before the exception stays.
     */
    private suspend fun cacheHiveRoomPeersInfo() {
        try {
            val peersInfos = roomSocketHandler.getRoomPeersInfo()
            for (peerInfo in peersInfos) {
                peerInfoCache[peerInfo.peerId] = peerInfo
            }
        } catch (e: Exception) {
            DyteLogger.warn("ParticipantController::cacheHiveRoomPeersInfo::failed to cache Hive RoomPeersInfo, ${e.message}")
        }
    }

    /**
     * Reloads the chat roster with one request; a missing service, a request failure, a null
     * response and a decode failure each log and return with chatUsers unchanged, so the list is
     * replaced only by a fully decoded response.
     */
    private suspend fun refreshAllParticipants() {
        val service = socketService ?: run {
            DyteLogger.debug("ParticipantController::refreshAllParticipants::socketService not provided")
            return
        }
        val response: ByteArray? = try {
            service.requestResponse(MediaConstants.RoomRequestType.GET_ALL_ADDED_PARTICIPANTS.code, null)
        } catch (e: Exception) {
            DyteLogger.error("ParticipantController::refreshAllParticipants::socket request failed ${e.message}")
            return
        }
        if (response == null) {
            DyteLogger.warn("ParticipantController::refreshAllParticipants::socket response is null")
            return
        }
        val decodedResponse = try {
            GetAllAddedParticipantsResponse.ADAPTER.decode(response)
        } catch (e: Exception) {
            DyteLogger.warn("ParticipantController::refreshAllParticipants::failed to decode getAllChatChannelResponse")
            return
        }
        // Cleared and refilled in one pass, so the emitted roster is exactly the server's list in
        // server order.
        chatUsers.clear()
        for (addedParticipant in decodedResponse.participants) {
            chatUsers.add(toChatParticipant(addedParticipant))
        }
        emitEvent { listener -> listener.sendAllParticipantsUpdated(chatUsers) }
    }

    /**
     * Launches on ioScope and returns at once; listeners run later in that scope.
     */
    private fun dispatchParticipantUpdate(peerId: String, listener: (ParticipantUpdateListener) -> Unit) {
        ioScope.launch {
            participantUpdateMulticaster.dispatch(peerId, listener)
        }
    }

    /**
     * The handler is registered once; each notification is handed to handleSocketJoinRoomEvent in
     * a new coroutine, which filters the event code itself.
     */
    private fun initChat() {
        socketService?.setNotificationHandler(MediaConstants.RoomRequestType.JOIN_ROOM.code, object : MessageHandler {
            override fun onMessage(event: Int, id: String, payload: ByteArray?) {
                scope.launch {
                    handleSocketJoinRoomEvent(event, payload)
                }
            }
        })
    }

    /**
     * Registers one listener per meeting socket event; each casts the payload to the model its
     * event carries.
     */
    private fun subscribeToMeetingRoomEvents() {
        socketController.addMessageEventListener(WebSocketEvent.WEB_SOCKET_PEER_JOINED, object : SocketEventListener {
            override suspend fun onEvent(event: SocketEvent) {
                onPeerJoined(event.payload as WebSocketMeetingPeerUser)
            }
        })
        socketController.addMessageEventListener(WebSocketEvent.WEB_SOCKET_PEER_LEFT, object : SocketEventListener {
            override suspend fun onEvent(event: SocketEvent) {
                onPeerLeft(event.payload as WebSocketPeerLeftUser)
            }
        })
        socketController.addMessageEventListener(WebSocketEvent.WEB_SOCKET_SELECTED_PEERS, object : SocketEventListener {
            override suspend fun onEvent(event: SocketEvent) {
                onSelectedPeers(event.payload as WebSocketSelectedPeersModel)
            }
        })
        socketController.addMessageEventListener(WebSocketEvent.WEB_SOCKET_PEER_PINNED, object : SocketEventListener {
            override suspend fun onEvent(event: SocketEvent) {
                onPinPeer((event.payload as WebSocketPeerPinned).peerId)
            }
        })
        socketController.addMessageEventListener(WebSocketEvent.WEB_SOCKET_ACTIVE_SPEAKER, object : SocketEventListener {
            override suspend fun onEvent(event: SocketEvent) {
                onActiveSpeaker((event.payload as WebSocketActiveSpeakerModel).peerId)
            }
        })
        socketController.addMessageEventListener(WebSocketEvent.WEB_SOCKET_NO_ACTIVE_SPEAKER, object : SocketEventListener {
            override suspend fun onEvent(event: SocketEvent) {
                onNoActiveSpeaker()
            }
        })
        socketController.addMessageEventListener(WebSocketEvent.WEB_SOCKET_PEER_MUTED, object : SocketEventListener {
            override suspend fun onEvent(event: SocketEvent) {
                onPeerAudioMuted(event.payload as WebSocketPeerMuted)
            }
        })
        socketController.addMessageEventListener(WebSocketEvent.WEB_SOCKET_PEER_UNMUTED, object : SocketEventListener {
            override suspend fun onEvent(event: SocketEvent) {
                onPeerAudioUnmuted(event.payload as WebSocketPeerMuted)
            }
        })
        // A host turns self's audio or video off, self's alone or everyone's.
        for (e in listOf(WebSocketEvent.WEB_SOCKET_DISABLE_AUDIO, WebSocketEvent.WEB_SOCKET_MUTE_ALL_AUDIO, WebSocketEvent.WEB_SOCKET_DISABLE_VIDEO, WebSocketEvent.WEB_SOCKET_MUTE_ALL_VIDEO)) {
            // One listener per event, each capturing its own e; the event name picks the kind, so
            // WEB_SOCKET_MUTE_ALL_AUDIO calls disableAudio and WEB_SOCKET_DISABLE_VIDEO calls
            // disableVideo.
            socketController.addMessageEventListener(e, object : SocketEventListener {
                override suspend fun onEvent(event: SocketEvent) = if (e.name.endsWith("AUDIO")) selfParticipant.disableAudio() else selfParticipant.disableVideo()
            })
        }
        // Pause and close of a consumer are both treated as the peer's video going off;
        // onPeerVideoMuted ignores audio consumers on the non-hive path.
        socketController.addMessageEventListener(WebSocketEvent.WEB_SOCKET_PAUSE_CONSUMER, object : SocketEventListener {
            override suspend fun onEvent(event: SocketEvent) {
                val consumerClosedModel = event.payload as WebSocketConsumerControl
                onPeerVideoMuted(consumerClosedModel)
            }
        })
        socketController.addMessageEventListener(WebSocketEvent.WEB_SOCKET_CLOSE_CONSUMER, object : SocketEventListener {
            override suspend fun onEvent(event: SocketEvent) {
                val consumerClosedModel = event.payload as WebSocketConsumerControl
                onPeerVideoMuted(consumerClosedModel)
            }
        })
        socketController.addMessageEventListener(WebSocketEvent.WEB_SOCKET_RESUME_CONSUMER, object : SocketEventListener {
            override suspend fun onEvent(event: SocketEvent) {
                onPeerVideoUnmuted(event.payload as WebSocketResumeConsumer)
            }
        })
        // These update only the local stage status, which processNewPage and
        // updateActiveParticipantsHiveNode read when deciding whether self gets a tile.
        socketController.addMessageEventListener(WebSocketEvent.WEB_SOCKET_REMOVED_FROM_STAGE, object : SocketEventListener {
            override suspend fun onEvent(event: SocketEvent) {
                selfParticipant.stageStatus = StageStatus.OFF_STAGE
            }
        })
        socketController.addMessageEventListener(WebSocketEvent.WEB_SOCKET_STARTED_PRESENTING, object : SocketEventListener {
            override suspend fun onEvent(event: SocketEvent) {
                selfParticipant.stageStatus = StageStatus.ON_STAGE
            }
        })

        // Collected for every non-chat room, hive or not; only PeerJoined events are used, to
        // prime peerInfoCache.
        roomSocketHandler.roomEvents()
            .onEach { event -> handleHiveRoomEvent(event) }
            .launchIn(scope)

        // Each value from the peer flow is an active speaker id, or null or blank for no speaker.
        if (isHive) {
            peerOrdering.getPeersFlow()
                .onEach { peerId ->
                    // Active speaker updates are ignored until the local participant is set
                    if (!::selfParticipant.isInitialized) {
                        return@onEach
                    }
                    onActiveSpeakerChanged(peerId)
                }
                .launchIn(scope)
        }
    }

    /**
     * Recomputes page count and navigation flags from joinedParticipants and the grid size, with
     * the given page as current; with no argument the current page stays.
     */
    private fun updatePageState(oldPage: Int = pageState.currentPageNumber) {
        val totalPeers = joinedParticipants.size
        val isWebinarHive = meetingType == ViewType.WEBINAR && isHive
        val pageSize = participantInfo.presetInfo.gridInfo.maxParticipants

        // With 10 joined and 4 tiles, 9 < 4 fails, giving ceil(10 / 4) + 1 = 4 pages; with 4
        // joined and 4 tiles, 3 < 4 gives 1 page. Webinar hive meetings always count one page.
        val pageCount = when {
            totalPeers - 1 < pageSize || isWebinarHive -> 1
            else -> ceil(joinedParticipants.size.toFloat() / pageSize).toInt() + 1
        }

        // The first flag is true when a later page exists and the second when an earlier one does;
        // both stay false in webinar hive meetings.
        val newState = pageState.copy(
            pageCount,
            oldPage,
            oldPage < pageCount - 1 && !isWebinarHive,
            oldPage > 0 && !isWebinarHive
        )

        // GridInfo is compared by value, and no event is sent either way; callers emit their own
        // changes.
        if (newState != pageState) {
            pageState = newState
        }
    }

    /**
     * Clears the stored speaker and always notifies listeners, even when no speaker was set.
     */
    internal fun onNoActiveSpeaker() {
        DyteLogger.info("ParticipantController::onNoActiveSpeaker::")
        activeSpeakerId = null
        emitEvent { listener -> listener.sendNoActiveSpeaker() }
    }

    /**
     * Builds a participant from a hive join: self is returned as is, other peers get name, host
     * flag, picture, flags, preset name and stage status from peer info. The lookup blocks the
     * calling thread with runBlocking on scope's context until cache or fallback answers.
     */
    private fun getHiveJoinedMeetingParticipant(meetingPeerUser: WebSocketMeetingPeerUser): DyteJoinedMeetingParticipant {
        if (meetingPeerUser.id == selfParticipant.id) {
            return selfParticipant
        }
        val peerInfo = runBlocking(scope.coroutineContext) {
            // A cached entry is used once and removed, so a later rejoin of the same id goes to
            // the fallback unless a new PeerJoined event caches it again.
            val cachedPeerInfo = peerInfoCache[meetingPeerUser.id]
            if (cachedPeerInfo != null) {
                peerInfoCache.remove(meetingPeerUser.id)
                return@runBlocking cachedPeerInfo
            }
            getHiveRoomPeerInfoFallback(meetingType, meetingPeerUser)
        }
        // A missing peer info or stage status leaves the peer OFF_STAGE after the warning.
        val stageStatus = peerInfo?.stageStatus?.let { toWebSocketStageStatus(it) }
        if (stageStatus == null) {
            DyteLogger.warn("ParticipantController::onPeerJoined::hive stageStatus received for ${meetingPeerUser.id} is null")
        }
        // Missing flags make the peer neither hidden nor recorder, so it joins the visible list.
        val isHidden = peerInfo?.flags?.hiddenParticipant ?: false
        // Only recorder type "RECORDER" marks a recorder. Hidden and recorder peers are kept out
        // of joinedParticipants by onPeerJoined.
        val isRecorder = peerInfo?.flags?.recorderType == "RECORDER"
        val flags = ParticipantFlags(isHidden, isRecorder)
        // isHost holds only when the preset id equals host; every other preset, or no info, makes
        // the peer a non-host.
        val updatedPeer = meetingPeerUser.copy(
            name = peerInfo?.displayName,
            // the socket service's peer data names the peer's preset; the host preset makes a host
            isHost = peerInfo?.presetId == "host",
            picture = peerInfo?.displayPictureUrl,
            flags = flags,
            customParticipantId = peerInfo?.customParticipantId,
            presetInfo = meetingPeerUser.presetInfo.copy(presetName = peerInfo?.presetName),
            stageStatus = stageStatus ?: WebSocketStageStatus.OFF_STAGE
        )
        return WebSocketMeetingPeerUser.toJoinedParticipant(updatedPeer, selfParticipant, this, hostController)
    }

    /**
     * Livestreams ask the room socket for the peer and may get null; other meeting types build a
     * default info from the join payload, off stage in webinars and on stage otherwise, with an
     * empty name when the payload has none.
     */
    private suspend fun getHiveRoomPeerInfoFallback(meetingType: ViewType, peer: WebSocketMeetingPeerUser): RoomPeerInfo? {
        if (meetingType == ViewType.LIVESTREAM) {
            return getHiveRoomPeerInfoFromSocketRoom(peer.id)
        }
        DyteLogger.error("ParticipantController::getHiveRoomPeerInfoFallback::peer info not found ${peer.id}")
        val stageStatus = if (meetingType == ViewType.WEBINAR) {
            StageStatus.OFF_STAGE
        } else {
            StageStatus.ON_STAGE
        }
        return RoomPeerInfo(
            peer.id,
            peer.userId,
            peer.name ?: "",
            stageStatus,
            null,
            null,
            null,
            null,
            false,
            null
        )
    }

    /**
     * Any exception becomes null, which getHiveJoinedMeetingParticipant treats as no info:
     * OFF_STAGE, not hidden, no name.
     */
    private suspend fun getHiveRoomPeerInfoFromSocketRoom(peerId: String): RoomPeerInfo? {
        try {
            return roomSocketHandler.getPeerInfo(peerId)
        } catch (e: Exception) {
            DyteLogger.warn("ParticipantController::getHiveRoomPeerInfo::failed, ${e.message}")
            return null
        }
    }

    /**
     * Keeps the order of peerIds and skips ids not in joinedParticipants, so [C, X, A] with X
     * unknown gives [C, A].
     */
    private fun resolveParticipants(peerIds: List<String>): List<DyteJoinedMeetingParticipant> {
        val participants = ArrayList<DyteJoinedMeetingParticipant>()
        for (peerId in peerIds) {
            val participant = joinedParticipants.find { it.id == peerId } ?: continue
            participants.add(participant)
        }
        return participants
    }

    /**
     * Only non-self PeerJoined events carrying a stage status are cached; a later event for the
     * same peer overwrites the entry.
     */
    private fun handleHiveRoomEvent(event: RoomEvent) {
        if (event !is RoomEvent.PeerJoined) return
        val peerInfo = event.peerInfo
        if (peerInfo.peerId != selfParticipant.id && peerInfo.stageStatus != null) {
            peerInfoCache[peerInfo.peerId] = peerInfo
        }
    }

    /**
     * Returns silently for another event code, a null payload, a decode failure, a missing peer or
     * a join by the local user; any other join reloads the whole roster, not just the newcomer.
     */
    internal suspend fun handleSocketJoinRoomEvent(event: Int, payload: ByteArray?) {
        if (event != MediaConstants.RoomRequestType.JOIN_ROOM.code) return
        if (payload == null) return
        val response = try {
            PeerInfoResponse.ADAPTER.decode(payload)
        } catch (e: Exception) {
            DyteLogger.debug("ParticipantController::handle JOIN_ROOM event::failed to decode PeerInfoResponse")
            return
        }
        val peer = response.peer
        if (peer == null) {
            DyteLogger.debug("ParticipantController::handle JOIN_ROOM event::received peer is null")
            return
        }
        // skip local joins
        if (peer.user_id == selfParticipant.userId) {
            return
        }

        refreshAllParticipants()
    }

    /**
     * Searches a snapshot; an unknown peer leaves activeSpeakerId unchanged and sends no event.
     */
    private fun onActiveSpeaker(peerId: String) {
        DyteLogger.info("ParticipantController::onActiveSpeaker::")
        val foundParticipant = joinedParticipants.snapshot().firstOrNull { it.id == peerId }
        if (foundParticipant != null) {
            activeSpeakerId = foundParticipant.id
            emitEvent { listener -> listener.sendActiveSpeakerChanged(foundParticipant) }
        } else {
            DyteLogger.warn("ParticipantController::onActiveSpeaker::did not find active")
        }
    }

    /**
     * Null or blank ids mean no active speaker.
     */
    private fun onActiveSpeakerChanged(peerId: String?) {
        if (!peerId.isNullOrBlank()) {
            onActiveSpeaker(peerId)
        } else {
            onNoActiveSpeaker()
        }
    }

    /**
     * Converts the payload to JSON values: strings, booleans, numbers and UInt become primitives
     * (UInt is not a Number subtype, so it has its own branch), and anything else becomes the text
     * "not supported format" followed by the value, so a list [1] is sent as text, not as an
     * array.
     */
    @OptIn(ExperimentalSerializationApi::class)
    override suspend fun broadcastMessage(type: String, payload: Map<String, *>) {
        DyteLogger.debug("ParticipantController::broadcastMessage::")
        val payloadJson = buildJsonObject {
            for ((key, value) in payload) {
                val element = when (value) {
                    is String -> JsonPrimitive(value.toString())
                    is Boolean -> JsonPrimitive(value)
                    is Number -> JsonPrimitive(value)
                    is UInt -> JsonPrimitive(value)
                    else -> JsonPrimitive("not supported format $value")
                }
                put(key, element)
            }
        }
        // Hive meetings hand the bare payload to the HiveController; other meetings wrap it as
        // type plus payload in a ROOM_MESSAGE.
        if (isHive) {
            (hiveController as HiveController).broadcastMessage(type, payloadJson)
            return
        }
        val message = buildJsonObject {
            put("type", type)
            put("payload", payloadJson)
        }
        socketController.sendMessage(ApiMethod.ROOM_MESSAGE, message)
    }

    /**
     * Sends the participant's current video flag to that peer's listeners, so the flag must be set
     * before this call.
     */
    fun notifyVideoUpdate(participant: MeetingParticipant) {
        dispatchParticipantUpdate(participant.id) { listener -> listener.sendVideoToggle(participant.isVideoEnabled) }
    }

    /**
     * Fills page 0 in hive meetings: peers that are both in the ordering and on stage keep their
     * tiles, and the remaining slots go to other on-stage peers in join order; other pages are
     * left alone.
     */
    override suspend fun refreshGridParticipants(force: Boolean) {
        if (getCurrentPage() != 0) {
            return
        }
        val onStagePeerIds = joinedParticipants.snapshot()
            .filter { it.stageStatus == StageStatus.ON_STAGE }
            .map { it.id }
            .toSet()
        val gridPeers = peerOrdering.getAllPeers()
        // The page is checked again after the peer order is read, so a move off page 0 in between
        // stops the refresh.
        if (getCurrentPage() != 0) {
            DyteLogger.debug("ParticipantController::refreshGridParticipants::not_refreshing_grid_in_not_active_grid_mode")
            return
        }
        // An on-stage self uses one tile, so 6 tiles leave 5 for remote peers.
        val selfTile = if (selfParticipant.stageStatus == StageStatus.ON_STAGE) 1 else 0
        val maxRemotePeers = participantInfo.presetInfo.gridInfo.maxParticipants - selfTile
        // Peers with a priority keep their place on the grid
        val prioritizedPeers = gridPeers.filter { it != selfParticipant.id && it in onStagePeerIds }.toSet()
        // With 5 remote slots and 3 prioritized peers, 2 more on-stage peers are added; with 7
        // prioritized peers freeSlots is -2 and only the first 5 prioritized peers are kept.
        val freeSlots = maxRemotePeers - prioritizedPeers.size
        val gridPeerIds: Collection<String> = if (freeSlots >= 0) {
            DyteLogger.debug("ParticipantController::refreshGridParticipants::adding_peers")
            val otherPeers = onStagePeerIds.filter { it !in prioritizedPeers && it != selfParticipant.id }
            prioritizedPeers + otherPeers.take(freeSlots)
        } else {
            prioritizedPeers.take(maxRemotePeers)
        }
        // force is passed as isHidden, which clears the selection first so every grid peer is
        // activated again.
        updateActiveParticipantsHiveNode(gridPeerIds.toMutableList(), force)
    }

    /**
     * Clears cached peer info and every per-peer listener; lists, page state and pins are kept.
     */
    fun reset() {
        peerInfoCache.clear()
        participantUpdateMulticaster.clear()
    }

    override fun removeParticipantUpdateListener(
        dyteMeetingParticipant: MeetingParticipant,
        dyteParticipantUpdateListener: ParticipantUpdateListener
    ) {
        participantUpdateMulticaster.remove(dyteMeetingParticipant.id, dyteParticipantUpdateListener)
    }

    override fun removeParticipantUpdateListeners(dyteMeetingParticipant: MeetingParticipant) {
        participantUpdateMulticaster.remove(dyteMeetingParticipant.id)
    }

    /**
     * Stores the given set as is, so later changes a caller makes to that set show through
     * getSelectedPeers.
     */
    override fun setSelectedPeers(peers: Set<String>) {
        activeRoomPeers = peers
    }

    fun enableCache() {
        DyteLogger.debug("ParticipantController::enableCache::")
        videoUtils?.enableCache()
    }

    /**
     * Negative pages throw IllegalArgumentException. Hive meetings build the page locally, and
     * other meetings ask the server with GET_PAGE, where an empty id list leaves the grid
     * unchanged.
     */
    override suspend fun setPage(newPageNumber: Int) {
        DyteLogger.debug("ParticipantController::setPage::$newPageNumber::current::${getCurrentPage()}")
        require(newPageNumber >= 0) { "page number cant be less than 0" }

        if (isHive) {
            // Page 0 shows the current selection, which refreshGridParticipants and the priority
            // updates maintain.
            val pagePeers: List<String> = if (newPageNumber == 0) {
                getSelectedPeers().toList()
            } else {
                // Prioritised peers that are in the meeting lead every page
                val prioritizedPeers = peerOrdering.getPeerOrder().filter { peerId -> joinedParticipants.any { it.id == peerId } }
                // Later pages lead with prioritized peers still in the meeting and the pinned peer
                // when it is prioritized; the rest of the page is a slice of the other joined ids.
                val pinnedPeers = prioritizedPeers.filter { it == pinnedPeerId }
                val allPeerIds = joinedParticipants.map { it.id }.filter { it != selfParticipant.id }
                // With 9 tiles, 2 prioritized peers and one of them pinned, pageSize is 9 - 2 - 1
                // = 6, so page 2 slices ids 6 up to 12, cut to the list size when fewer ids exist.
                val pageSize = participantInfo.presetInfo.gridInfo.maxParticipants - prioritizedPeers.size - pinnedPeers.size
                val from = (newPageNumber - 1) * pageSize
                val to = pageSize * newPageNumber
                val end = if (to > allPeerIds.size) allPeerIds.size else to
                prioritizedPeers + pinnedPeers + allPeerIds.slice(from until end)
            }
            // The current page is passed as the old page so processNewPage can tell a page change
            // from a refresh.
            processNewPage(pagePeers, newPageNumber, pageState.currentPageNumber)
            return
        }

        val params = HashMap<String, JsonElement>()
        params["pageNum"] = JsonPrimitive(newPageNumber)
        // The parsed reply is cast to WebSocketGetPage, which carries the page's peer ids.
        val response = socketController.sendMessageParsed<Any?>(ApiMethod.GET_PAGE, JsonObject(params)) as WebSocketGetPage
        if (response.peerIds.isNotEmpty()) {
            processNewPage(response.peerIds, newPageNumber, pageState.currentPageNumber)
        }
    }

    /** Sets the grid's tile count: the page count follows it and the current page is fetched again. */
    suspend fun setMaxParticipants(max: Int) {
        // Writes the shared preset, so paging and grid filling use the new size from now on; the
        // current page is rebuilt with it.
        participantInfo.presetInfo.gridInfo.maxParticipants = max
        updatePageState()
        setPage(getCurrentPage())
    }

    fun disableCache() {
        DyteLogger.debug("ParticipantController::disableCache::")
        videoUtils?.disableCache()
    }

    /**
     * Calls the base emitter directly, skipping the room-joined guard and the extra update that
     * emitEvent adds.
     */
    fun notifyHostParticipants() {
        super.emitEvent { listener -> listener.sendParticipantsUpdate(RoomParticipants(this, hostController, waitlistController)) }
    }

    fun getActiveSpeaker(): String? {
        return activeSpeakerId
    }

    /**
     * Rebuilds the hive grid from the requested ids while keeping tiles in place where possible,
     * appends self when room is left, and emits only when the set of ids changed. It then diffs
     * the requested ids against the previous selection, deactivating dropped peers other than self
     * and activating new ones; nothing is sent to the HiveController outside hive meetings.
     */
    override suspend fun updateActiveParticipantsHiveNode(peersList: List<String>, isHidden: Boolean) {
        val peerIds = activeParticipants.getItems().map { it.id }
        val updatedPeerIds = peerIds.distinct().toMutableList()
        val currentPeerIds = updatedPeerIds.toSet()

        // Used as an ordered set of the requested ids for fast lookups.
        val requestedPeers = LinkedHashMap<String, Boolean>()
        for (peerId in peersList) {
            requestedPeers[peerId] = true
        }

        // Slots whose peer is no longer requested or has left the meeting can be reused
        val replaceableSlots = ArrayList<Int>()
        // A slot is reusable when its peer is no longer requested or has left the meeting.
        updatedPeerIds.forEachIndexed { index, peerId ->
            if (!requestedPeers.containsKey(peerId) || joinedParticipants.none { it.id == peerId }) {
                replaceableSlots.add(index)
            }
        }

        // add new peers while the grid has room, otherwise take over a reusable slot
        for (peerId in peersList) {
            if (peerId !in currentPeerIds) {
                // Example: grid [A, B] with requests [A, C, D]: B's slot is reusable, C is
                // appended since 2 < 3 giving [A, B, C], and D takes B's slot giving [A, D, C].
                if (updatedPeerIds.size < peersList.size) {
                    updatedPeerIds.add(peerId)
                    continue
                }
                val slot = replaceableSlots.removeFirstOrNull()
                if (slot != null) {
                    updatedPeerIds[slot] = peerId
                }
            }
        }

        // The sort is stable, so requested peers move ahead of leftovers while each group keeps
        // its order.
        updatedPeerIds.sortWith(compareByDescending { requestedPeers.containsKey(it) })

        activeParticipants.clear()
        // Ids no longer in joinedParticipants are skipped, so the grid can end up shorter than
        // updatedPeerIds.
        for (peerId in updatedPeerIds) {
            val participant = joinedParticipants.find { it.id == peerId }
            if (participant == null) {
                DyteLogger.debug("updateActiveParticipants::participant_not_in_joined_list $peerId ")
                continue
            }
            activeParticipants.add(participant)
        }

        // Self is appended only when the grid has room, and in webinars only while on stage.
        if (updatedPeerIds.size < participantInfo.presetInfo.gridInfo.maxParticipants &&
            (meetingType != ViewType.WEBINAR || selfParticipant.stageStatus == StageStatus.ON_STAGE)
        ) {
            activeParticipants.add(selfParticipant)
            updatedPeerIds.add(selfParticipant.id)
        }
        updatePageState()

        // Changed means a different count or any id not on the old grid; reordering alone sends no
        // event.
        val gridChanged = updatedPeerIds.size != currentPeerIds.size || updatedPeerIds.any { it !in currentPeerIds }
        if (gridChanged) {
            emitEvent { listener -> listener.sendActiveParticipantsChanged(activeParticipants.distinctBy { it.id }) }
        }

        // Emptying the selection makes every requested peer count as new, so each is activated
        // again below.
        if (isHidden) {
            setSelectedPeers(LinkedHashSet())
        }

        val newSelectedPeers = peersList.toMutableSet()
        val toDeactivate = ArrayList<String>()
        val toActivate = ArrayList<String>()
        for (peer in getSelectedPeers()) {
            if (peer !in newSelectedPeers) {
                toDeactivate.add(peer)
            }
        }
        for (peer in newSelectedPeers) {
            if (peer !in getSelectedPeers()) {
                toActivate.add(peer)
            }
        }
        setSelectedPeers(newSelectedPeers)
        // An unchanged selection returns before any HiveController call.
        if (toActivate.size == 0 && toDeactivate.size == 0) {
            DyteLogger.debug("ParticipantController::updateActiveParticipants::current_selected_peers_are_same")
            return
        }
        if (!isHive) return
        // Self is never deactivated; its camera view stays.
        for (peerId in toDeactivate.filter { it != selfParticipant.id }) {
            (hiveController as HiveController).deactivatePeer(peerId)
            val participant = joinedParticipants.find { it.id == peerId }
            if (participant != null) {
                videoUtils?.removeCameraView(participant)
            }
        }
        for (peerId in toActivate) {
            (hiveController as HiveController).activatePeer(peerId)
        }
    }

    override fun getSelectedPeers(): Set<String> {
        return activeRoomPeers
    }

    override fun getCurrentPage(): Int {
        return pageState.currentPageNumber
    }

    /**
     * Changes one peer's stage status, blocking the caller on scope's context; it returns null for
     * an unknown peer or an unchanged status, and otherwise the old status with the participant
     * after notifying that peer's listeners and the room listeners.
     */
    override fun updatePeerStageStatus(
        peerId: String,
        updatedStageStatus: StageStatus
    ): ParticipantsRefresher.UpdatePeerStageStatusResult? {
        return runBlocking(scope.coroutineContext) {
            val participant = joinedParticipants.find { it.id == peerId } ?: return@runBlocking null
            val oldStageStatus = participant.stageStatus
            if (oldStageStatus == updatedStageStatus) {
                return@runBlocking null
            }
            participant.stageStatus = updatedStageStatus
            dispatchParticipantUpdate(peerId) { listener -> listener.sendParticipantUpdate(participant) }
            notifyHostParticipants()
            ParticipantsRefresher.UpdatePeerStageStatusResult(oldStageStatus, participant)
        }
    }

    override fun getPageState(): GridInfo {
        return pageState
    }

    /**
     * Null when nothing is pinned or the pinned peer is not in joinedParticipants.
     */
    fun getPinnedParticipant(): DyteJoinedMeetingParticipant? {
        return joinedParticipants.find { it.id == pinnedPeerId }
    }

    /**
     * Throws IllegalStateException for rooms that are not video rooms, and when no view can be
     * obtained, either because videoUtils is null or because it returned null.
     */
    override fun getScreenShareView(dyteMeetingParticipant: DyteJoinedMeetingParticipant): VideoView {
        if (!with(RoomTypes) { meetingType.isVideoRoom() }) {
            DyteLogger.error("ParticipantController::getScreenShareView::cannot create screenShareView in a CHAT meeting")
            throw IllegalStateException("ScreenShareView not available in CHAT meeting")
        }

        val view = videoUtils?.getScreenShareView(dyteMeetingParticipant)
        if (view != null) {
            return view
        }

        DyteLogger.error("ParticipantController::getScreenShareView::videoUtils is null")
        throw IllegalStateException("Failed to get screenShareView")
    }

    /**
     * Sharing is judged by the presence of a screen-share track.
     */
    fun getScreenShareParticipants(): List<DyteJoinedMeetingParticipant> {
        return joinedParticipants.filter { it.screenShareTrack != null }
    }

    override fun getVideoView(dyteMeetingParticipant: DyteJoinedMeetingParticipant): VideoView? {
        return videoUtils?.getCameraView(dyteMeetingParticipant)
    }

    /**
     * Self is added first so onPeerJoined's self checks and page counts include it. pinnedPeerId
     * is set even when the pinned peer is not yet known, and the pin is announced only when the
     * peer is found.
     */
    override fun onWebSocketJoinRoom(webSocketJoinRoomModel: JoinRoomModel) {
        if (joinedParticipants.find { it.id == selfParticipant.id } == null) {
            joinedParticipants.add(selfParticipant)
        }

        if (webSocketJoinRoomModel.peers.isNotEmpty()) {
            for (peer in webSocketJoinRoomModel.peers) {
                onPeerJoined(peer)
            }
        }

        if (!webSocketJoinRoomModel.pinnedPeerId.isNullOrEmpty()) {
            pinnedPeerId = webSocketJoinRoomModel.pinnedPeerId
            val pinnedParticipant = joinedParticipants.find { it.id == pinnedPeerId }
            if (pinnedParticipant != null) {
                dispatchParticipantUpdate(pinnedParticipant.id) { listener -> listener.sendPinned() }
                emitEvent { listener -> listener.sendParticipantPinned(pinnedParticipant) }
            }
        }
    }

    /**
     * Each peer goes through onPeerJoined, so duplicate ids are skipped and hidden peers are
     * sorted out the same way.
     */
    override fun handleRoomStateModel(webSocketRoomStateModel: RoomState) {
        for (peer in webSocketRoomStateModel.roomState.peers) {
            onPeerJoined(peer)
        }
    }

    /**
     * Copies the listeners under the new id, then removes the old id, moving rather than sharing
     * them.
     */
    override fun replacePeerId(oldPeerId: String, newPeerId: String) {
        participantUpdateMulticaster.copyKey(oldPeerId, newPeerId)
        participantUpdateMulticaster.remove(oldPeerId)
    }

    /**
     * Runs in scope's context: livestreams do nothing, chat reloads the roster, and hive meetings
     * preload peer info so later joins can skip a per-peer lookup.
     */
    override suspend fun handleSocketServiceRoomJoined() {
        withContext(scope.coroutineContext) {
            when (meetingType) {
                ViewType.LIVESTREAM -> return@withContext
                ViewType.CHAT -> refreshAllParticipants()
                else -> if (isHive) {
                    cacheHiveRoomPeersInfo()
                }
            }
        }
    }

    /**
     * Sends the participant's current audio flag, so the flag must be set first.
     */
    fun notifyAudioUpdate(participant: MeetingParticipant) {
        dispatchParticipantUpdate(participant.id) { listener -> listener.sendAudioToggle(participant.isAudioEnabled) }
    }

    /**
     * Clears the flag and removes the camera view before listeners hear of the change.
     */
    override fun onParticipantVideoDisabled(participant: DyteJoinedMeetingParticipant) {
        participant.isVideoEnabled = false
        videoUtils?.removeCameraView(participant)
        notifyVideoUpdate(participant)
    }

    override fun onParticipantVideoEnabled(participant: DyteJoinedMeetingParticipant, videoTrack: VideoStreamTrack) {
        participant.isVideoEnabled = true
        participant.videoTrack = videoTrack
        notifyVideoUpdate(participant)
    }

    /**
     * Unknown peers are logged and ignored; otherwise the flag changes before listeners are told.
     */
    fun onPeerAudioMuted(webSocketPeerMuteModel: WebSocketPeerMuted) {
        val meetingParticipant: MeetingParticipant? = joinedParticipants.find { it.id == webSocketPeerMuteModel.peerId }
        if (meetingParticipant == null) {
            DyteLogger.warn("ParticipantController::onPeerAudioMuted::joinedParticipant with peerId ${webSocketPeerMuteModel.peerId} not found")
            return
        }

        meetingParticipant.isAudioEnabled = false
        notifyAudioUpdate(meetingParticipant)
    }

    fun onPeerAudioUnmuted(webSocketPeerMuteModel: WebSocketPeerMuted) {
        val meetingParticipant: MeetingParticipant? = joinedParticipants.find { it.id == webSocketPeerMuteModel.peerId }
        if (meetingParticipant == null) {
            DyteLogger.warn("ParticipantController::onPeerAudioUnmuted::joinedParticipant with peerId ${webSocketPeerMuteModel.peerId} not found")
            return
        }

        meetingParticipant.isAudioEnabled = true
        notifyAudioUpdate(meetingParticipant)
    }

    /**
     * Adds a joining peer: visible peers enter joinedParticipants and are announced, while hidden
     * and recorder peers go to hiddenParticipants. Because && binds tighter than ||, self is
     * always treated as visible.
     */
    fun onPeerJoined(meetingPeerUser: WebSocketMeetingPeerUser) {
        val participant = if (isHive) {
            getHiveJoinedMeetingParticipant(meetingPeerUser)
        } else {
            WebSocketMeetingPeerUser.toJoinedParticipant(meetingPeerUser, selfParticipant, this, hostController)
        }
        // Hidden participants and recorders are tracked apart from the meeting
        if (!participant.flags.isHiddenParticipant && !participant.flags.isRecorder || participant.id == selfParticipant.id) {
            if (joinedParticipants.find { it.id == participant.id } == null) {
                joinedParticipants.add(participant)
            }
            // Page count is refreshed before the join event so listeners see the new count.
            updatePageState()
            emitEvent { listener -> listener.sendParticipantJoin(participant) }
            // Outside hive meetings a visible peer also takes a free grid tile at once; in hive
            // meetings tiles come from priorities, so the join only changes the page count.
            if (activeParticipants.size < participantInfo.presetInfo.gridInfo.maxParticipants && !participant.flags.isWebinarHiddenParticipant) {
                val existingParticipant = activeParticipants.firstOrNull { it.id == participant.id }
                if (existingParticipant == null && !isHive) {
                    activeParticipants.add(participant)
                    emitEvent { listener -> listener.sendActiveParticipantsChanged(activeParticipants.distinctBy { it.id }) }
                }
            }
        } else {
            // No duplicate check here, so a repeated hidden join adds the peer again.
            hiddenParticipants.add(participant)
        }
    }

    /**
     * Removes a leaving peer: ends its screen share, unpins it, drops it from the lists and views,
     * then reloads the page. Grid membership is read before removal so hive meetings can refill
     * page 0 afterwards.
     */
    fun onPeerLeft(webSocketPeerLeftModel: WebSocketPeerLeftUser) {
        val targetParticipant = joinedParticipants.find { it.id == webSocketPeerLeftModel.id }
        // Hidden peers are looked up only when the id is not a visible participant.
        val removedHiddenParticipant = if (targetParticipant == null) {
            hiddenParticipants.removeWhere { it.id == webSocketPeerLeftModel.id }
        } else {
            false
        }
        val wasOnGrid = activeParticipants.getItems().any { it.id == targetParticipant?.id }
        val shouldRefreshGrid = wasOnGrid && getCurrentPage() == 0

        if (!removedHiddenParticipant && targetParticipant != null) {
            if (targetParticipant.screenShareTrack != null) {
                videoUtils?.removeScreenShareView(targetParticipant)
                emitEvent { listener -> listener.sendScreenShareEnded(targetParticipant); listener.sendScreenSharesUpdated() }
            }
            // A pinned peer that leaves is unpinned and announced before it is removed from
            // joinedParticipants, because the lookup needs it there.
            if (pinnedPeerId != null && targetParticipant.id == pinnedPeerId) {
                val pinnedParticipant = joinedParticipants.find { it.id == pinnedPeerId }
                pinnedPeerId = null
                if (pinnedParticipant != null) {
                    dispatchParticipantUpdate(pinnedParticipant.id) { listener -> listener.sendUnpinned() }
                    emitEvent { listener -> listener.sendParticipantUnpinned(pinnedParticipant) }
                }
            }
            joinedParticipants.remove(targetParticipant)
            videoUtils?.removeCameraView(targetParticipant)
            val removedFromGrid = activeParticipants.removeWhere { it.id == targetParticipant.id }
            updatePageState()
            if (removedFromGrid) {
                // The current page is reloaded while tiles remain; an empty page moves back one
                // page when on page 2 or later, so page 3 goes to 2 and page 1 goes to 0.
                if (!activeParticipants.isEmpty()) {
                    scope.launch {
                        setPage(getCurrentPage())
                    }
                } else {
                    // The page became empty: go back one page, or to the first one
                    scope.launch {
                        if (getCurrentPage() > 1 && pageState.pageCount > 1) {
                            setPage(getCurrentPage() - 1)
                        } else {
                            setPage(0)
                        }
                    }
                }
            } else {
                scope.launch {
                    setPage(getCurrentPage())
                }
            }
            // The leave event is sent after the grid work is launched, so listeners may see it
            // before the page reload ends.
            emitEvent { listener -> listener.sendParticipantLeave(targetParticipant) }
        }

        // Hive page 0 is refilled from priorities after any peer that was on it leaves.
        if (isHive && shouldRefreshGrid) {
            scope.launch {
                refreshGridParticipants(false)
            }
        }
    }

    /**
     * Room listeners, per-peer listeners and the MeetingListener each hear of the start; the
     * MeetingListener gets the whole list of sharers.
     */
    override fun onPeerScreenShareStarted(participant: DyteJoinedMeetingParticipant) {
        emitEvent { listener -> listener.sendScreenShareStarted(participant); listener.sendScreenSharesUpdated() }
        dispatchParticipantUpdate(participant.id) { listener -> listener.sendScreenShareStarted() }
        flutterNotifier.onEvent(MeetingEvent.ScreenSharesUpdated(getScreenShareParticipants()))
    }

    /**
     * The peer must still be in joinedParticipants; its view is removed only after every listener
     * has been told.
     */
    override fun onPeerScreenSharedEnded(participant: DyteJoinedMeetingParticipant) {
        val screenSharingParticipant = joinedParticipants.find { it.id == participant.id }
        if (screenSharingParticipant == null) {
            DyteLogger.warn("ParticipantController::onPeerScreenSharedEnded::screenSharingParticipant with peerId ${participant.id} not found")
            return
        }
        emitEvent { listener -> listener.sendScreenShareEnded(participant); listener.sendScreenSharesUpdated() }
        dispatchParticipantUpdate(screenSharingParticipant.id) { listener -> listener.sendScreenShareEnded() }
        flutterNotifier.onEvent(MeetingEvent.ScreenSharesUpdated(getScreenShareParticipants()))
        videoUtils?.removeScreenShareView(screenSharingParticipant)
    }

    override fun addParticipantUpdateListener(
        dyteMeetingParticipant: MeetingParticipant,
        dyteParticipantUpdateListener: ParticipantUpdateListener
    ) {
        participantUpdateMulticaster.add(dyteMeetingParticipant.id, dyteParticipantUpdateListener)
    }

    /**
     * Outside hive meetings the consumer id is mapped through consumerController: audio consumers
     * are ignored, screen-share consumers end the share, and camera consumers turn video off. In
     * hive meetings the consumer id is matched directly against participant ids.
     */
    fun onPeerVideoMuted(webSocketConsumerClosedModel: WebSocketConsumerControl) {
        val consumerId = webSocketConsumerClosedModel.consumerId
        if (!isHive) {
            if ("audio" == consumerController?.getConsumerKind(consumerId)) {
                return
            }
            val appData = consumerController?.getConsumerAppData(consumerId)
            if (appData == null) {
                DyteLogger.warn("ParticipantController::onPeerVideoMuted::appData for consumerId $consumerId not found")
                return
            }
            val peerId = appData.peerId
            val meetingParticipant = joinedParticipants.find { it.id == peerId }
            if (meetingParticipant == null) {
                DyteLogger.warn("ParticipantController::onPeerVideoMuted::joinedParticipant with peerId $peerId not found")
                return
            }
            if (!appData.screenShare) {
                meetingParticipant.isVideoEnabled = false
                videoUtils?.removeCameraView(meetingParticipant)
                notifyVideoUpdate(meetingParticipant)
            } else {
                meetingParticipant.screenShareTrack = null
                videoUtils?.removeScreenShareView(meetingParticipant)
                emitEvent { listener -> listener.sendScreenShareEnded(meetingParticipant); listener.sendScreenSharesUpdated() }
            }
            return
        }

        // In hive meetings the closed consumer model carries the peer id
        val meetingParticipant: MeetingParticipant? = joinedParticipants.find { it.id == consumerId }
        // Unknown ids are logged and ignored.
        if (meetingParticipant == null) {
            DyteLogger.warn("ParticipantController::onPeerVideoMuted::joinedParticipant with peerId $consumerId not found")
            return
        }

        meetingParticipant.isVideoEnabled = false
        videoUtils?.removeCameraView(meetingParticipant)
        notifyVideoUpdate(meetingParticipant)
    }

    /**
     * Only hive meetings act on resume; other meetings leave video state to
     * onParticipantVideoEnabled.
     */
    fun onPeerVideoUnmuted(webSocketConsumerClosedModel: WebSocketResumeConsumer) {
        if (isHive) {
            val meetingParticipant: MeetingParticipant? = joinedParticipants.find { it.id == webSocketConsumerClosedModel.peerId }
            if (meetingParticipant == null) {
                DyteLogger.warn("ParticipantController::onPeerVideoUnmuted::joinedParticipant with peerId ${webSocketConsumerClosedModel.peerId} not found")
                return
            }
            meetingParticipant.isVideoEnabled = true
            notifyVideoUpdate(meetingParticipant)
        }
    }

    /**
     * Stores each priority in PeerOrdering; the grid is refilled only when refreshGrid is true, in
     * a coroutine on scope.
     */
    override fun updateActiveParticipantsWithPriorities(peersWithPriority: List<PeerPriority>, refreshGrid: Boolean) {
        for (peer in peersWithPriority) {
            peerOrdering.updatePriority(peer.peerId, peer.priority)
        }
        if (refreshGrid) {
            scope.launch {
                refreshGridParticipants(false)
            }
        }
    }

    /**
     * selfParticipant must be set before any event. Each event is followed by sendParticipantsUpdate with a
     * fresh RoomParticipants snapshot.
     */
    override fun emitEvent(event: (ParticipantEventsListener) -> Unit) {
        // Nothing is emitted before the local participant has joined the room
        if (!selfParticipant.selfController.isRoomJoined) {
            return
        }
        // The event is sent first, then a fresh participant snapshot, so listeners see the change
        // before the full roster.
        super.emitEvent(event)
        super.emitEvent { listener -> listener.sendParticipantsUpdate(RoomParticipants(this, hostController, waitlistController)) }
    }

    /**
     * Unpins the current peer before pinning the new one. pinnedPeerId is cleared only when the
     * old pinned peer is still in joinedParticipants, and a null peerId only unpins.
     */
    fun onPinPeer(peerId: String?) {
        DyteLogger.debug("ParticipantController::onPinPeer")
        val currentPinnedPeerId = pinnedPeerId
        if (currentPinnedPeerId != null) {
            DyteLogger.debug("ParticipantController::onPinPeer::unpinning $currentPinnedPeerId")
            val unpinnedParticipant = joinedParticipants.find { it.id == currentPinnedPeerId }
            if (unpinnedParticipant != null) {
                pinnedPeerId = null
                dispatchParticipantUpdate(unpinnedParticipant.id) { listener -> listener.sendUnpinned() }
                emitEvent { listener -> listener.sendParticipantUnpinned(unpinnedParticipant) }
            }
        }

        // The new id is stored even when the peer is not yet known; in hive meetings it is also
        // activated so its media is consumed.
        if (peerId != null) {
            DyteLogger.debug("ParticipantController::onPinPeer::pinning $peerId")
            pinnedPeerId = peerId
            val pinnedParticipant = joinedParticipants.find { it.id == pinnedPeerId }
            if (pinnedParticipant != null) {
                dispatchParticipantUpdate(pinnedParticipant.id) { listener -> listener.sendPinned() }
                emitEvent { listener -> listener.sendParticipantPinned(pinnedParticipant) }
            }

            if (hiveController is HiveController) {
                scope.launch {
                    hiveController.activatePeer(peerId)
                }
            }
        }
    }

    /**
     * Non-hive meetings rebuild page 0 from the selected ids, adding self when selected, when the
     * selection fills the grid, or while self is on stage. Hive meetings turn the ids into
     * priorities: [A, B] with compulsory [C] gives A 1, B 2 and C -1.
     */
    fun onSelectedPeers(webSocketSelectedPeersModel: WebSocketSelectedPeersModel) {
        // Only page 0 follows the server selection.
        if (getCurrentPage() == 0) {
            val peerIds = ArrayList<String>()
            peerIds.addAll(webSocketSelectedPeersModel.peerIds)
            val otherPeerIds = ArrayList<String>()
            otherPeerIds.addAll(webSocketSelectedPeersModel.compulsoryPeers ?: emptyList())

            if (!isHive) {
                if (webSocketSelectedPeersModel.peerIds.contains(selfParticipant.id) ||
                    webSocketSelectedPeersModel.peerIds.size >= participantInfo.presetInfo.gridInfo.maxParticipants ||
                    selfParticipant.stageStatus == StageStatus.ON_STAGE
                ) {
                    peerIds.add(selfParticipant.id)
                }

                processNewPage(peerIds, 0, pageState.currentPageNumber)
            } else {
                // Selected peers get ascending positive priorities, the other peers negative ones
                val priorities = peerIds.mapIndexed { index, peerId -> PeerPriority(peerId, index + 1) }.toMutableList()
                priorities.addAll(otherPeerIds.mapIndexed { index, peerId -> PeerPriority(peerId, -(index + 1)) })
                if (priorities.size > 0) {
                    updateActiveParticipantsWithPriorities(priorities)
                }
            }
        }
    }

    /**
     * Priority updates apply only while page 0 is shown and always trigger a grid refresh.
     */
    override fun onPeerPrioritiesUpdated(entries: List<PeerPriority>) {
        if (getCurrentPage() != 0) {
            return
        }
        updateActiveParticipantsWithPriorities(entries.toMutableList(), true)
    }

    override suspend fun refreshGridParticipantsHive(canPin: Boolean) {
        // Always refreshes without force, so the current selection is diffed, not rebuilt.
        refreshGridParticipants(false)
    }

    /**
     * The room as the socket service reports it on join: self, the peers and the pinned peer.
     */
    fun setRoomState(room: JoinRoomModel) = onWebSocketJoinRoom(room.copy(peers = room.peers + room.participants))

    /**
     * Converts each entry to a PeerPriority; the page-0 check of onPeerPrioritiesUpdated still
     * applies.
     */
    fun updateSelectedPeersDiff(entries: List<SelectedPeersDiffEntry>) =
        onPeerPrioritiesUpdated(entries.map { PeerPriority(it.peer_id, it.priority) })

    companion object {
        private fun toChatParticipant(addedParticipant: AddedParticipant): app.media.ParticipantInfo {
            return app.media.ParticipantInfo(
                addedParticipant.id,
                addedParticipant.name,
                addedParticipant.picture,
                addedParticipant.custom_participant_id
            )
        }

        // Statuses without a socket counterpart, for example off stage, map to OFF_STAGE.
        private fun toWebSocketStageStatus(stageStatus: StageStatus): WebSocketStageStatus {
            return when (stageStatus) {
                StageStatus.ON_STAGE -> WebSocketStageStatus.ON_STAGE
                StageStatus.REQUESTED_TO_JOIN_STAGE -> WebSocketStageStatus.REQUESTED_TO_JOIN_STAGE
                StageStatus.ACCEPTED_TO_JOIN_STAGE -> WebSocketStageStatus.ACCEPTED_TO_JOIN_STAGE
                else -> WebSocketStageStatus.OFF_STAGE
            }
        }
    }

    // Participants of this list whose id does not occur in the other list
    private fun List<DyteJoinedMeetingParticipant>.replaceList(other: List<DyteJoinedMeetingParticipant>): List<DyteJoinedMeetingParticipant> {
        // The other list's ids go into a set for the lookup; the receiver's order is kept, so [A,
        // B, C] against [B] gives [A, C], and an empty other list returns every element.
        val otherIds = other.map { it.id }.toSet()
        return this.filter { it.id !in otherIds }
    }
}
