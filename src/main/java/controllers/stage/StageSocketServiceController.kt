/*
 * Keeps the local participant's stage status in step with a room socket service and exposes the
 * stage actions: request, cancel, join, leave, grant, deny and kick. Incoming notifications reach
 * one MessageHandler, which start() registers for several request types. Each message is
 * relaunched on the scope and routed by handleStageSocketEvent, which decodes the payload with the
 * generated ADAPTER, updates self or peer status and emits events. Every change to self status
 * goes through setStageStatus, which notifies this controller's listeners, the self controller and
 * the participant controller. The pending request list lives in `participants`; it is replaced
 * whole on each request update and read by getStageRequests and by the deny-all and grant-all
 * paths.
 */
package controllers.stage

import app.controllers.ParticipantController
import app.controllers.SelfController
import app.controllers.StageStatus
import events.EventEmitter
import events.RoomEventListener
import app.livestreaming.DenyStageAccessRequest
import app.livestreaming.GetStageRequestsResponse
import app.livestreaming.GrantStageAccessRequest
import app.livestreaming.LeaveStageRequest
import app.livestreaming.StageRequest
import app.media.DyteJoinedMeetingParticipant
import app.media.PermissionLevel
import app.media.SelfParticipant
import app.media.ViewType
import app.middleware.MediaUtils
import ra.JoinRoomModel
import app.socket.MediaConstants
import app.socket.MediaRoomClient
import app.socket.MessageHandler
import app.util.SynchronizedList
import observability.DyteLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import socket.room.PeerStatusUpdate
import socket.room.StageType

/**
 * Stage controller backed by the socket service. The outgoing actions only send a message and
 * sometimes set the local status; the other peers' statuses and the request list change only when
 * socket notifications arrive.
 */
internal class StageSocketServiceController(
    private val self: SelfParticipant,
    private val socketService: MediaRoomClient,
    scope: CoroutineScope,
    private val participantController: ParticipantController,
    private val selfController: SelfController,
    private val mediaUtils: MediaUtils,
    private val internalEventsEmitter: EventEmitter<RoomEventListener>,
    private val meetingType: ViewType
) : BaseController(self, scope) {
    private val logger = DyteLogger
    /**
     * Pending stage requesters, resolved to joined participants and kept in the order of the last
     * request list. A request whose peer is not in joinedParticipants is left out.
     */
    private val participants = SynchronizedList<DyteJoinedMeetingParticipant>()

    /**
     * Returns at once and hands only the type and the byte payload to handleStageSocketEvent
     * inside a new coroutine on scope; the string argument is ignored.
     */
    private val socketEventListener = object : MessageHandler {
        override fun onMessage(type: Int, s: String?, bytes: ByteArray?) {
            scope.launch {
                handleStageSocketEvent(type, bytes)
            }
        }
    }

    /**
     * Emits onConnected on the internal emitter, disables self audio, video and screenshare, then
     * stops each through mediaUtils. Used by webinar leave() and by a webinar self update to
     * OFF_STAGE.
     */
    private fun clearStageState() {
        internalEventsEmitter.emitEvent { it.onConnected() }
        selfController.selfParticipant.disableAudio()
        selfController.selfParticipant.disableVideo()
        selfController.selfParticipant.disableScreenshare()
        mediaUtils.stopAudio()
        mediaUtils.stopVideo()
        mediaUtils.stopScreenShare()
    }

    private fun canManageStage(): Boolean = self.permissions.stageAdmin.canManage()

    /**
     * wasSame must be read before setStageStatus, because that call overwrites self.stageStatus
     * and a later comparison would always be true. REQUESTED_TO_JOIN_STAGE and
     * ACCEPTED_TO_JOIN_STAGE only set the status. A repeated ON_STAGE refreshes peers but emits no
     * onAddedToStage, and OFF_STAGE in any meeting type other than webinar or livestream only sets
     * the status.
     */
    private fun handleSelfStageStatusUpdate(stageStatus: StageStatus) {
        // if I go on stage or off stage
        val wasSame = self.stageStatus == stageStatus
        setStageStatus(stageStatus)
        if (stageStatus === StageStatus.ON_STAGE) {
            // runBlocking holds this coroutine until the participant refresh finishes, so
            // listeners of onAddedToStage see the refreshed list.
            runBlocking {
                fetchStagePeers()
            }
            if (!wasSame) {
                emitEvent { onAddedToStage() }
            }
        } else if (stageStatus == StageStatus.OFF_STAGE) {
            if (meetingType == ViewType.WEBINAR) {
                // Local audio, video and screenshare are shut down and released only on a real
                // change to OFF_STAGE, before the peer refresh. A repeated OFF_STAGE update still
                // refreshes peers but emits no onRemovedFromStage.
                if (!wasSame) {
                    clearStageState()
                }
                runBlocking {
                    fetchStagePeers()
                }
                if (wasSame) return

                emitEvent { onRemovedFromStage() }
            } else if (meetingType == ViewType.LIVESTREAM) {
                // Emitted on every OFF_STAGE update for self, even a repeat; only onRemovedFromStage depends
                // on the status having changed.
                internalEventsEmitter.emitEvent { it.onReconnected() }
                if (wasSame) return
                emitEvent { onRemovedFromStage() }
            }
        }
    }

    // used for socket-service
    private fun handleStageSocketEvent(type: Int, payload: ByteArray?) {
        // A null payload is dropped without logging. A decode failure is logged and dropped.
        if (type === MediaConstants.RoomRequestType.PEER_STAGE_STATUS_UPDATE.getCode()) {
            logger.debug("DyteStage::handleStageSocketEvent::peer stage status update")
            if (payload == null) {
                return
            }
            val peerStatusUpdate: PeerStatusUpdate
            peerStatusUpdate = try {
                PeerStatusUpdate.ADAPTER.decode(payload)
            } catch (e: Exception) {
                logger.warn(
                    "DyteStage::handle PEER_STAGE_STATUS_UPDATE socket event::failed to decode PeerStatusUpdate"
                )
                return
            }
            // Only a missing stageType is rejected. Any StageType without its own mapping becomes
            // OFF_STAGE, as fromStageType shows.
            val stageStatus = peerStatusUpdate.stageType?.fromStageType()
                ?: run {
                    logger.warn(
                        "DyteStage::handle PEER_STAGE_STATUS_UPDATE socket event::stage status received is null"
                    )
                    return
                }
            // An update about self is handled separately and never passed to
            // participantController.
            if (peerStatusUpdate.peerId == self.id) {
                handleSelfStageStatusUpdate(stageStatus)
                return
            }
            // When updatePeerStageStatus returns null, nothing is emitted. Otherwise the old
            // status it returns decides which event, if any, fires below.
            val peerStatusUpdateModel = participantController.updatePeerStageStatus(
                peerStatusUpdate.peerId,
                stageStatus
            ) ?: return
            val oldStageStatus = peerStatusUpdateModel.oldStageStatus

            // ACCEPTED_TO_JOIN_STAGE for a peer falls to the empty else branch, so only the
            // participant controller records it.
            when (stageStatus) {
                StageStatus.ON_STAGE -> {
                    // any of the off stage user joins stage
                    runBlocking {
                        fetchStagePeers()
                    }
                    // Emitted whatever the peer's old status was, so a peer that goes from
                    // REQUESTED straight to ON_STAGE also counts as starting to present.
                    emitEvent { onParticipantStartedPresenting(peerStatusUpdateModel.updatedPeer) }
                }
                StageStatus.OFF_STAGE -> {
                    // any of the peer on stage goes off stage
                    if (oldStageStatus == StageStatus.ON_STAGE) {
                        runBlocking {
                            fetchStagePeers()
                        }
                        emitEvent { onParticipantStoppedPresenting(peerStatusUpdateModel.updatedPeer) }
                    }
                }
                StageStatus.REQUESTED_TO_JOIN_STAGE -> {
                    // Fires only on a move from OFF_STAGE and only for a stage manager. For
                    // example, a peer going from ACCEPTED back to REQUESTED raises no event.
                    if (
                        // if another peer goes off stage and sends stage request
                        oldStageStatus === StageStatus.OFF_STAGE &&
                        self.permissions.stageAdmin.canManage()
                    ) {
                        emitEvent { onPresentRequestAdded(peerStatusUpdateModel.updatedPeer) }
                    }
                }
                else -> {}
            }
        } else if (type === MediaConstants.RoomRequestType.GET_STAGE_REQUESTS.getCode()) {
            // Permission is read when the message arrives, not only when start() registered the
            // handler.
            if (!self.permissions.stageAdmin.canManage()) {
                return
            }
            logger.debug("DyteStage::handleStageSocketEvent::stage requests updated")
            // A null payload and an undecodable one are both treated as an empty list. The request
            // list is then cleared and listeners receive an empty list.
            val getStageRequestsResponse: GetStageRequestsResponse = if (payload != null) {
                try {
                    GetStageRequestsResponse.ADAPTER.decode(payload)
                } catch (e: Exception) {
                    logger.warn(
                        "DyteStage::handle GET_STAGE_REQUESTS socket event::failed to decode GetStageRequestsResponse"
                    )
                    GetStageRequestsResponse(emptyList())
                }
            } else {
                GetStageRequestsResponse(emptyList())
            }
            updateStageRequests(getStageRequestsResponse.stageRequests)
            emitEvent { onStageRequestsUpdated(getStageRequests()) }
        } else if (type === MediaConstants.RoomRequestType.GRANT_STAGE_REQUEST.getCode()) {
            // A participant with ALLOWED level ignores grants, because requestAccess already moves
            // them to ACCEPTED locally. The payload is not read: any grant delivered here applies
            // to self.
            if (self.permissions.stage.getLevel() == PermissionLevel.ALLOWED) {
                return
            }

            setStageStatus(StageStatus.ACCEPTED_TO_JOIN_STAGE)
            emitEvent { onPresentRequestReceived() }
        } else if (type === MediaConstants.RoomRequestType.DENY_STAGE_REQUEST.getCode()) {
            if (self.permissions.stage.getLevel() == PermissionLevel.ALLOWED) {
                return
            }

            // A deny sends self back to OFF_STAGE. The only event raised is the status update from
            // setStageStatus.
            setStageStatus(StageStatus.OFF_STAGE)
        }
    }

    /**
     * Rebuilds the list from scratch. Each request is matched by peer_id with a linear search of
     * joinedParticipants. Example: requests for peers A, B and C when only A and C have joined
     * produce [A, C].
     */
    private fun updateStageRequests(requests: List<StageRequest>) {
        participants.clear()
        requests.forEach {
            val participant = participantController.joinedParticipants.find { p -> p.id == it.peer_id } ?: return@forEach
            participants.add(participant)
        }
    }

    /**
     * The grid is refreshed only while the participant controller is on page 0. On any other page
     * this does nothing.
     */
    private suspend fun fetchStagePeers() {
        if (participantController.getCurrentPage() == 0) {
            participantController.refreshGridParticipants(true)
        }
    }

    /**
     * With force false, an unchanged status is a no-op and emits nothing. The field is written
     * before any event, so listeners that read self.stageStatus see the new value.
     */
    private fun setStageStatus(stageStatus: StageStatus, force: Boolean = false) {
        if (self.stageStatus === stageStatus && !force) return
        self.stageStatus = stageStatus
        emitEvent { onStageStatusUpdated(stageStatus) }
        selfController.emitEvent { it.onStageStatusUpdated(stageStatus) }
        participantController.notifyHostParticipants()
    }

    override fun onWebSocketJoinRoom(webSocketJoinRoomModel: JoinRoomModel) {
        logger.debug("DyteStage::onRoomJoined::")
        // force makes the join-time status announced even when it equals the current value.
        setStageStatus(webSocketJoinRoomModel.stageStatus, true)
        if (canManageStage()) {
            // update stage requests
            runBlocking(scope.coroutineContext) {
                val stageRequestsBytes = try {
                    socketService.requestResponse(
                        MediaConstants.RoomRequestType.GET_STAGE_REQUESTS.getCode(),
                        null
                    )
                } catch (e: Exception) {
                    logger.warn("DyteStage::onRoomJoined::failed to get stage requests -> ${e.message}")
                    return@runBlocking
                }
                val stageRequests = if (stageRequestsBytes != null) {
                    try {
                        GetStageRequestsResponse.ADAPTER.decode(stageRequestsBytes)
                    } catch (e: Exception) {
                        logger.warn(
                            "DyteStage::onRoomJoined::failed to decode GetStageRequestsResponse"
                        )
                        GetStageRequestsResponse(emptyList())
                    }
                } else {
                    GetStageRequestsResponse(emptyList())
                }
                updateStageRequests(stageRequests.stageRequests)
                // On join, onStageRequestsUpdated is emitted only when requests exist, whereas the
                // GET_STAGE_REQUESTS notification emits even an empty list.
                if (getStageRequests().isNotEmpty()) {
                    emitEvent { onStageRequestsUpdated(getStageRequests()) }
                }
            }
        }
    }

    /**
     * The target is looked up among all joined participants, not the pending request list, and the
     * message carries its userId rather than the peer id. No local status changes; the result
     * arrives through later notifications. Send failures are only logged.
     */
    override suspend fun grantAccess(peerId: String) {
        logger.debug("DyteStage::grantAccess::$peerId")
        if (!canManageStage()) {
            logger.error("DyteStage::unauthorized_acceptRequest")
            return
        }

        val requestedParticipant =
            participantController.joinedParticipants.find { p -> p.id == peerId } ?: return logger.error(
                "DyteStage::grantAccess::participant with peerId $peerId not found"
            )
        val userId = requestedParticipant.userId

        try {
            val data = GrantStageAccessRequest(listOf(userId)).encode()
            socketService.send(MediaConstants.RoomRequestType.GRANT_STAGE_REQUEST.getCode(), data)
        } catch (e: Exception) {
            logger.error("DyteStage::grantAccess::socket request failed ${e.message}")
        }
    }

    /**
     * Read by the deny-all, grant-all and deny paths, and passed to onStageRequestsUpdated.
     */
    fun getStageRequests(): List<DyteJoinedMeetingParticipant> {
        return participants.getItems()
    }

    /**
     * Three gates apply in order: stage enabled, CAN_REQUEST level, and a pending request. The
     * status becomes OFF_STAGE only if send returns without throwing.
     */
    override suspend fun cancelRequestAccess() {
        logger.debug("DyteStage::cancelRequestAccess::")
        if (!self.permissions.stage.isEnabled) {
            logger.error("DyteStage::cancelRequestAccess::stage is disabled")
            return
        }

        if (self.permissions.stage.getLevel() != PermissionLevel.CAN_REQUEST) {
            logger.warn("DyteStage::cancelRequestAccess::self cannot send or cancel stage request")
            return
        }

        if (self.stageStatus != StageStatus.REQUESTED_TO_JOIN_STAGE) {
            logger.warn(
                "DyteStage::cancelRequestAccess::stage status is not REQUESTED_TO_JOIN_STAGE"
            )
            return
        }

        try {
            socketService.send(MediaConstants.RoomRequestType.CANCEL_STAGE_REQUEST.getCode(), null)
            setStageStatus(StageStatus.OFF_STAGE)
        } catch (e: Exception) {
            logger.error("DyteStage::cancelRequestAccess::socket request failed ${e.message}")
        }
    }

    /**
     * Sends every pending requester's userId in one message. An empty request list still sends a
     * message with an empty list. The local list is not cleared here and changes only when a
     * GET_STAGE_REQUESTS notification arrives.
     */
    override suspend fun denyAccessAll() {
        logger.debug("DyteStage::denyAccessAll::")
        if (!canManageStage()) {
            logger.error("DyteStage::unauthorized_rejectRequest")
            return
        }

        val userIds = getStageRequests().map { it.userId }
        try {
            val data = DenyStageAccessRequest(userIds).encode()
            socketService.send(MediaConstants.RoomRequestType.DENY_STAGE_REQUEST.getCode(), data)
        } catch (e: Exception) {
            logger.error("DyteStage::denyAccessAll::socket request failed ${e.message}")
        }
    }

    /**
     * Must run before any stage notification is handled. The GET_STAGE_REQUESTS handler is
     * registered only if self can manage the stage when start() runs.
     */
    override fun start() {
        logger.debug("DyteStage::using socket-service stage")
        socketService.setNotificationHandler(
            MediaConstants.RoomRequestType.PEER_STAGE_STATUS_UPDATE.getCode(),
            socketEventListener
        )
        if (self.permissions.stageAdmin.canManage()) {
            socketService.setNotificationHandler(
                MediaConstants.RoomRequestType.GET_STAGE_REQUESTS.getCode(),
                socketEventListener
            )
        }
        socketService.setNotificationHandler(
            MediaConstants.RoomRequestType.GET_STAGE_PEERS.getCode(),
            socketEventListener
        )
        socketService.setNotificationHandler(
            MediaConstants.RoomRequestType.GRANT_STAGE_REQUEST.getCode(),
            socketEventListener
        )
        socketService.setNotificationHandler(
            MediaConstants.RoomRequestType.DENY_STAGE_REQUEST.getCode(),
            socketEventListener
        )
    }

    /**
     * Checks run in order: enabled, OFF_STAGE, then level. NOT_ALLOWED stops. ALLOWED moves
     * straight to ACCEPTED_TO_JOIN_STAGE without a socket message. Any other level sends a request
     * and, if send does not throw, marks self REQUESTED_TO_JOIN_STAGE.
     */
    override suspend fun requestAccess() {
        logger.debug("DyteStage::requestAccess::")
        if (!self.permissions.stage.isEnabled) {
            logger.error("DyteStage::requestAccess::stage is disabled")
            return
        }

        // check that the stage status is not REQUESTED_TO_JOIN_STAGE, ACCEPTED_TO_JOIN_STAGE, ON_STAGE
        val stageStatus = self.stageStatus
        if (stageStatus != StageStatus.OFF_STAGE) {
            logger.warn("DyteStage::requestAccess::stage status is already $stageStatus")
            return
        }

        // check that self is not allowed to send stage request
        if (self.permissions.stage.getLevel() == PermissionLevel.NOT_ALLOWED) {
            logger.warn("DyteStage::requestAccess::self not allowed to send stage request")
            return
        }

        if (self.permissions.stage.getLevel() == PermissionLevel.ALLOWED) {
            setStageStatus(StageStatus.ACCEPTED_TO_JOIN_STAGE)
            return
        }

        try {
            socketService.send(MediaConstants.RoomRequestType.REQUEST_STAGE_ACCESS.getCode(), null)
            setStageStatus(StageStatus.REQUESTED_TO_JOIN_STAGE)
        } catch (e: Exception) {
            logger.error("DyteStage::requestAccess::socket request failed ${e.message}")
        }
    }

    /**
     * Unlike grantAccess, the peer must be in the pending request list; a joined peer with no
     * request is logged and skipped.
     */
    override suspend fun denyAccess(peerId: String) {
        logger.debug("DyteStage::denyAccess::$peerId")
        if (!canManageStage()) {
            logger.error("DyteStage::unauthorized_rejectRequest")
            return
        }

        val request =
            getStageRequests().find { p -> p.id == peerId } ?: return logger.error(
                "DyteStage::denyAccess::stage request for peerId $peerId not found"
            )
        val userId = request.userId

        try {
            val data = DenyStageAccessRequest(listOf(userId)).encode()
            socketService.send(MediaConstants.RoomRequestType.DENY_STAGE_REQUEST.getCode(), data)
        } catch (e: Exception) {
            logger.error("DyteStage::denyAccess::socket request failed ${e.message}")
        }
    }

    /**
     * Joining is allowed with ALLOWED level or an ACCEPTED status. For example, a CAN_REQUEST
     * participant still in REQUESTED_TO_JOIN_STAGE is rejected. ON_STAGE is set locally right
     * after send, before any server update, and the internal event depends on the meeting type.
     */
    override suspend fun join() {
        logger.debug("DyteStage::join::")
        if (self.stageStatus === StageStatus.ON_STAGE) {
            logger.warn("DyteStage::join::self already ON_STAGE")
            return
        }
        if (self.permissions.stage.getLevel() != PermissionLevel.ALLOWED &&
            self.stageStatus != StageStatus.ACCEPTED_TO_JOIN_STAGE
        ) {
            logger.warn("DyteStage::join::self not allowed to join stage")
            return
        }

        try {
            socketService.send(MediaConstants.RoomRequestType.JOIN_STAGE.getCode(), null)
            setStageStatus(StageStatus.ON_STAGE)
            if (meetingType == ViewType.WEBINAR) {
                internalEventsEmitter.emitEvent { it.onDisconnected() }
            } else if (meetingType == ViewType.LIVESTREAM) {
                internalEventsEmitter.emitEvent { it.onDestroy() }
            }
        } catch (e: Exception) {
            logger.error("DyteStage::join::socket request failed ${e.message}")
        }
    }

    /**
     * Only ON_STAGE or ACCEPTED_TO_JOIN_STAGE may leave. Local media teardown or the internal
     * event happens before sending. If send throws, the status stays unchanged even though media
     * was already stopped.
     */
    override suspend fun leave() {
        logger.debug("DyteStage::leave::")
        if (self.stageStatus !== StageStatus.ON_STAGE && self.stageStatus !== StageStatus.ACCEPTED_TO_JOIN_STAGE) {
            logger.warn("DyteStage::leave::self is currently ${self.stageStatus}")
            return
        }

        if (meetingType == ViewType.WEBINAR) {
            logger.debug("DyteStage::leave::webinar_stage")
            clearStageState()
        } else if (meetingType == ViewType.LIVESTREAM) {
            logger.debug("DyteStage::leave::livestream_stage")
            internalEventsEmitter.emitEvent { it.onReconnected() }
        }

        // Built before the try, so an encode failure is not caught here.
        val data = LeaveStageRequest(listOf(self.userId)).encode()
        try {
            socketService.send(MediaConstants.RoomRequestType.LEAVE_STAGE.getCode(), data)
            setStageStatus(StageStatus.OFF_STAGE)
        } catch (e: Exception) {
            logger.error("DyteStage::leave::socket request failed ${e.message}")
        }
    }

    /**
     * Kicking self is routed to leave(), so local cleanup and the status change happen. For other
     * peers only a LEAVE_STAGE message with their userId is sent, and their status changes only
     * through later notifications.
     */
    override suspend fun kick(peerId: String) {
        if (!canManageStage()) {
            logger.warn("DyteStage::kick::self not allowed to kick a participant")
            return
        }

        if (peerId == self.id) {
            leave()
            return
        }

        val participant =
            participantController.joinedParticipants.find { p -> p.id == peerId } ?: return logger.error(
                "DyteStage::kick::participant $peerId not found"
            )
        // Only peers that are on stage or accepted can be removed; requesters and off-stage peers
        // are logged and skipped.
        if (participant.stageStatus !== StageStatus.ON_STAGE && participant.stageStatus !== StageStatus.ACCEPTED_TO_JOIN_STAGE) {
            logger.error("DyteStage::kick::participant $peerId is currently ${participant.stageStatus}")
            return
        }

        try {
            val request = LeaveStageRequest(listOf(participant.userId)).encode()
            socketService.send(MediaConstants.RoomRequestType.LEAVE_STAGE.getCode(), request)
        } catch (e: Exception) {
            logger.error("DyteStage::kick::socket request failed ${e.message}")
        }
    }

    /**
     * Mirrors denyAccessAll: every pending requester's userId goes in one message, and the local
     * list waits for the next request notification.
     */
    override suspend fun grantAccessAll() {
        logger.debug("DyteStage::grantAccessAll::")
        if (!canManageStage()) {
            logger.error("DyteStage::unauthorized_acceptRequest")
            return
        }

        val userIds = getStageRequests().map { it.userId }
        try {
            val request = GrantStageAccessRequest(userIds).encode()
            socketService.send(MediaConstants.RoomRequestType.GRANT_STAGE_REQUEST.getCode(), request)
        } catch (e: Exception) {
            logger.error("DyteStage::grantAccessAll::socket request failed ${e.message}")
        }
    }

    companion object {
        /**
         * Maps the socket StageType to the app StageStatus. Every value other than on-stage,
         * approved and requested, including any added later to StageType, becomes OFF_STAGE.
         */
        private fun StageType.fromStageType(): StageStatus {
            return when (this) {
                StageType.STAGE_TYPE_ON_STAGE -> {
                    StageStatus.ON_STAGE
                }
                StageType.STAGE_TYPE_APPROVED_STAGE -> {
                    StageStatus.ACCEPTED_TO_JOIN_STAGE
                }
                StageType.STAGE_TYPE_REQUESTED_STAGE -> {
                    StageStatus.REQUESTED_TO_JOIN_STAGE
                }
                else -> {
                    StageStatus.OFF_STAGE
                }
            }
        }
    }
}
