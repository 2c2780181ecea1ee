/*
 * Keeps stage (presenting) state for the local user and for other participants in step with
 * room-node socket events, and sends the matching stage requests over the same socket. `start`
 * registers one listener per event type. Each listener for another peer does the following in
 * turn: finds the peer by id in `participantController.joinedParticipants`, updates its
 * `stageStatus`, adjusts the shared `requests` list, emits stage events and calls
 * `notifyHostParticipants`. `onWebSocketJoinRoom` rebuilds `requests` from the room snapshot, and
 * the listeners then keep it current as events arrive. Moderator actions first check the stage
 * permission and only log when it is missing; actions on self update `self.stageStatus` and emit
 * to both this controller's listeners and `selfController`'s.
 */
package controllers.stage

import app.controllers.ParticipantController
import app.controllers.SelfController
import app.controllers.StageStatus
import app.media.DyteJoinedMeetingParticipant
import app.media.PermissionLevel
import app.media.SelfParticipant
import app.model.Permissions
import events.SocketEvent
import host.HostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import observability.DyteLogger
import ra.JoinRoomModel
import signaling.ApiMethod
import signaling.WebSocketEvent
import socket.RoomNodeSocket
import socket.SocketEventListener
import socket.inbound.WebSocketMeetingPeerUser
import socket.inbound.toJoinedParticipant
import socket.inbound.WebSocketPeerLeftUser
import socket.inbound.WebSocketRequestToJoinStagePeerAdded
import socket.inbound.WebSocketStagePeer
import socket.inbound.WebSocketStageStatus

/**
 * Stage controller that drives stage state through room-node socket events
 * and keeps the list of pending requests to join the stage.
 */
internal class StageRoomNodeController(
    private val self: SelfParticipant,
    private val participantController: ParticipantController,
    private val hostController: HostController,
    private val selfController: SelfController,
    private val permissions: Permissions,
    private val socketController: RoomNodeSocket,
    scope: CoroutineScope,
) : BaseController(self, scope) {

    /**
     * Pending join-stage requests. Entries come from `joinedParticipants` or from peer-joined
     * payloads. Handlers match entries by instance (`contains`, `remove`) or by id (`removeAll`,
     * `indexOfFirst`). The list itself, not a copy, is handed to `onStageRequestsUpdated`, so it
     * keeps changing after the event is emitted.
     */
    private val requests: ArrayList<DyteJoinedMeetingParticipant> = ArrayList()

    // Whether the local user may accept, deny or kick stage participants.
    private val hasStagePermission: Boolean
        get() = permissions.stage.isGranted

    /**
     * Rebuilds `requests` from the join snapshot. Peers with no match in `joinedParticipants` are
     * dropped by `mapNotNull`. Example: peers A (requested), B (on stage) and C (requested but not
     * yet a joined participant) give `requests = [A]`.
     */
    override fun onWebSocketJoinRoom(webSocketJoinRoomModel: JoinRoomModel) {
        super.onWebSocketJoinRoom(webSocketJoinRoomModel)
        // Cleared first so that a repeated join replaces the list rather than appending duplicates
        // of earlier entries.
        requests.clear()
        requests += webSocketJoinRoomModel.peers.filter { it.stageStatus == WebSocketStageStatus.REQUESTED_TO_JOIN_STAGE }.mapNotNull { participant ->
            participantController.joinedParticipants.find {
                it.id == participant.id
            }?.also {
                // Sets the local participant object to the snapshot's requested state, so its
                // status matches its place in `requests`.
                it.stageStatus = StageStatus.REQUESTED_TO_JOIN_STAGE
            }
        }
        // Emitted even when the list is empty, so listeners also learn that no requests are
        // pending.
        emitEvent { onStageRequestsUpdated(requests) }
    }

    /**
     * Sends a one-element array, the same format `grantAccessAll` uses. No local state changes
     * here; the peer's status and its removal from `requests` wait for the peer-added-to-stage
     * event.
     */
    override suspend fun grantAccess(peerId: String) {
        DyteLogger.info("DyteStage::grantAccess::$peerId")
        if (hasStagePermission) {
            val body = buildJsonArray {
                addJsonObject { put("id", JsonPrimitive(peerId)) }
            }
            socketController.sendRequest(ApiMethod.ACCEPT_PRESENTING_REQUEST, body)
        } else {
            DyteLogger.error("DyteStage::unauthorized_acceptRequest")
        }
    }

    /**
     * Sends the withdrawal and sets self to OFF_STAGE at once, without waiting for a reply. The
     * new status is emitted both to stage listeners and through `selfController`.
     */
    override suspend fun cancelRequestAccess() {
        DyteLogger.info("DyteStage::cancelRequestAccess::")
        socketController.sendRequest(ApiMethod.WITHDRAW_REQUEST_TO_JOIN_STAGE, null)
        self.stageStatus = StageStatus.OFF_STAGE
        emitEvent { onStageStatusUpdated(self.stageStatus) }
        selfController.emitEvent { it.onStageStatusUpdated(self.stageStatus) }
    }

    /**
     * Sends one reject request per pending peer. Entries leave `requests` only when the matching
     * rejection events arrive.
     */
    override suspend fun denyAccessAll() {
        DyteLogger.info("DyteStage::denyAccessAll::")
        if (!hasStagePermission) {
            DyteLogger.error("DyteStage::unauthorized_rejectRequest")
            return
        }
        // Ids are copied first, so if `requests` changes while a suspended send is in flight, the
        // loop still walks the ids captured here.
        val snapshot = requests.map { it.id }
        snapshot.forEach { id ->
            val body = buildJsonObject { put("id", JsonPrimitive(id)) }
            socketController.sendRequest(ApiMethod.REJECT_PRESENTING_REQUEST, body)
        }
    }

    /**
     * Registers every socket listener; events of these types are handled only after this runs.
     * Listeners for other peers return silently when the peer id is not among the joined
     * participants.
     */
    override fun start() {
        DyteLogger.info("DyteStage::using room-node stage")

        socketController.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_PEER_ADDED,
            object : SocketEventListener {
                override suspend fun onEvent(event: SocketEvent) {
                    DyteLogger.info("DyteStage::onMessageEvent::join stage request peer added")
                    val participant =
                        participantController.joinedParticipants.find {
                            // The payload is cast to the type this event is expected to carry; any
                            // other payload type throws `ClassCastException`.
                            it.id == (event.payload as WebSocketRequestToJoinStagePeerAdded).peerId
                        }
                            ?: return
                    // Repeated add events for the same peer are ignored, so the peer is listed
                    // once and onPresentRequestAdded fires once.
                    if (requests.contains(participant)) return
                    // The status is set before the peer is added and the events fire, so listeners
                    // see the peer already in the requested state.
                    participant.stageStatus = StageStatus.REQUESTED_TO_JOIN_STAGE
                    requests.add(participant)
                    emitEvent { onPresentRequestAdded(participant) }
                    emitEvent { onStageRequestsUpdated(requests) }
                    // Called after each change to another peer's stage state so that host-side
                    // views refresh.
                    participantController.notifyHostParticipants()
                }
            },
        )

        socketController.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_PEER_WITHDRAWN,
            object : SocketEventListener {
                override suspend fun onEvent(event: SocketEvent) {
                    DyteLogger.info("DyteStage::onMessageEvent::join stage request withdrawn")
                    val participant =
                        participantController.joinedParticipants.find {
                            it.id == (event.payload as WebSocketStagePeer).peerId
                        }
                            ?: return
                    // A withdrawal always moves the peer off stage, whether or not it was listed.
                    participant.stageStatus = StageStatus.OFF_STAGE
                    // This is a no-op if the peer was not listed, but onStageRequestsUpdated is still
                    // emitted.
                    requests.remove(participant)
                    emitEvent { onPresentRequestWithdrawn(participant) }
                    emitEvent { onStageRequestsUpdated(requests) }
                    participantController.notifyHostParticipants()
                }
            },
        )

        socketController.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_PEER_STARTED_PRESENTING,
            object : SocketEventListener {
                override suspend fun onEvent(event: SocketEvent) {
                    DyteLogger.info("DyteStage::onMessageEvent::peer started presenting")
                    val participant =
                        participantController.joinedParticipants.find {
                            it.id == (event.payload as WebSocketStagePeer).peerId
                        }
                            ?: return
                    // Only this event sets another peer to ON_STAGE; being added to stage sets
                    // only ACCEPTED_TO_JOIN_STAGE.
                    participant.stageStatus = StageStatus.ON_STAGE
                    emitEvent { onParticipantStartedPresenting(participant) }
                    participantController.notifyHostParticipants()
                }
            },
        )

        socketController.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_PEER_STOPPED_PRESENTING,
            object : SocketEventListener {
                override suspend fun onEvent(event: SocketEvent) {
                    DyteLogger.info("DyteStage::onMessageEvent::peer stopped presenting")
                    val participant =
                        participantController.joinedParticipants.find {
                            it.id == (event.payload as WebSocketStagePeer).peerId
                        }
                            ?: return
                    // A peer that stops presenting is unpinned if it was the pinned one. Example:
                    // with P pinned, P stopping clears the pin via `onPinPeer(null)`; with Q
                    // pinned, the pin stays.
                    if (participantController.getPinnedParticipant()?.id == participant.id) {
                        participantController.onPinPeer(peerId = null)
                    }
                    participant.stageStatus = StageStatus.OFF_STAGE
                    emitEvent { onParticipantStoppedPresenting(participant) }
                    participantController.notifyHostParticipants()
                }
            },
        )

        socketController.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_PEER_REJECTED_TO_JOIN_STAGE,
            object : SocketEventListener {
                override suspend fun onEvent(event: SocketEvent) {
                    DyteLogger.info("DyteStage::onMessageEvent::peer rejected to join stage")
                    val participant =
                        participantController.joinedParticipants.find {
                            it.id == (event.payload as WebSocketStagePeer).peerId
                        }
                            ?: return
                    // A rejection moves the peer off stage even if it had no entry in `requests`.
                    participant.stageStatus = StageStatus.OFF_STAGE
                    // Matching is by id, not by instance. onStageRequestsUpdated fires only if an entry
                    // was actually removed.
                    val removed = requests.removeAll { it.id == participant.id }
                    emitEvent { onPresentRequestRejected(participant) }
                    if (removed) {
                        emitEvent { onStageRequestsUpdated(requests) }
                    }
                    participantController.notifyHostParticipants()
                }
            },
        )

        socketController.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_PEER_REMOVED_FROM_STAGE,
            object : SocketEventListener {
                override suspend fun onEvent(event: SocketEvent) {
                    DyteLogger.info("DyteStage::onMessageEvent::peer removed from stage")
                    val participant =
                        participantController.joinedParticipants.find {
                            it.id == (event.payload as WebSocketStagePeer).peerId
                        }
                            ?: return
                    participant.stageStatus = StageStatus.OFF_STAGE
                    if (participantController.getPinnedParticipant()?.id == participant.id) {
                        participantController.onPinPeer(peerId = null)
                    }
                    emitEvent { onParticipantRemovedFromStage(participant) }
                    participantController.notifyHostParticipants()
                }
            },
        )

        socketController.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_PEER_ADDED_TO_STAGE,
            object : SocketEventListener {
                override suspend fun onEvent(event: SocketEvent) {
                    DyteLogger.info("DyteStage::onMessageEvent::peer added to stage")
                    val participant =
                        participantController.joinedParticipants.find {
                            it.id == (event.payload as WebSocketStagePeer).peerId
                        }
                            ?: return
                    // Acceptance sets ACCEPTED_TO_JOIN_STAGE; ON_STAGE follows only when the
                    // peer-started-presenting event arrives.
                    participant.stageStatus = StageStatus.ACCEPTED_TO_JOIN_STAGE
                    // Uses the same id-based removal as the rejection handler. Example: `requests
                    // = [A, B]` and A is added, so the list becomes `[B]`,
                    // `onParticipantStartedPresenting(A)` fires, and then the updated list is
                    // emitted.
                    val removed = requests.removeAll { it.id == participant.id }
                    emitEvent { onParticipantStartedPresenting(participant) }
                    if (removed) {
                        emitEvent { onStageRequestsUpdated(requests) }
                    }
                    participantController.notifyHostParticipants()
                }
            },
        )

        socketController.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_REJECTED,
            object : SocketEventListener {
                override suspend fun onEvent(event: SocketEvent) {
                    DyteLogger.info("DyteStage::onMessageEvent::peer join request rejected")
                    // Events about self carry no peer lookup, and the payload is not read; only
                    // `self.stageStatus` changes.
                    self.stageStatus = StageStatus.REJECTED_TO_JOIN_STAGE
                    emitEvent { onStageStatusUpdated(self.stageStatus) }
                    selfController.emitEvent { it.onStageStatusUpdated(self.stageStatus) }
                }
            },
        )

        socketController.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_PEER_LEFT,
            object : SocketEventListener {
                override suspend fun onEvent(event: SocketEvent) {
                    DyteLogger.warn("DyteStage::onMessageEvent::peer left")
                    val peerId = (event.payload as WebSocketPeerLeftUser).id
                    // Only peers with a pending request are handled here. A departing peer that
                    // was not requesting causes no events from this controller.
                    val index = requests.indexOfFirst { it.id == peerId }
                    if (index == -1) return
                    // `removeAt` returns the removed entry, so the closed event carries that exact
                    // participant.
                    val participant = requests.removeAt(index)
                    emitEvent { onPresentRequestClosed(participant) }
                    emitEvent { onStageRequestsUpdated(requests) }
                }
            },
        )

        socketController.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_ACCEPTED,
            object : SocketEventListener {
                override suspend fun onEvent(event: SocketEvent) {
                    DyteLogger.info("DyteStage::onMessageEvent::request accepted for self")
                    // After being accepted, self still has to call `join` to start presenting;
                    // `join` accepts the ACCEPTED_TO_JOIN_STAGE status as permission.
                    self.stageStatus = StageStatus.ACCEPTED_TO_JOIN_STAGE
                    emitEvent { onStageStatusUpdated(self.stageStatus) }
                    selfController.emitEvent { it.onStageStatusUpdated(self.stageStatus) }
                    // Fired after both status emissions, so listeners of this event already see
                    // the accepted status.
                    emitEvent { onPresentRequestReceived() }
                }
            },
        )

        socketController.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_STARTED_PRESENTING,
            object : SocketEventListener {
                override suspend fun onEvent(event: SocketEvent) {
                    DyteLogger.info("DyteStage::onMessageEvent::self started presenting")
                    // Only this event sets self to ON_STAGE; `join` just sends START_PRESENTING
                    // and emits the current status.
                    self.stageStatus = StageStatus.ON_STAGE
                    emitEvent { onStageStatusUpdated(self.stageStatus) }
                    selfController.emitEvent { it.onStageStatusUpdated(self.stageStatus) }
                }
            },
        )

        socketController.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_REMOVED_FROM_STAGE,
            object : SocketEventListener {
                override suspend fun onEvent(event: SocketEvent) {
                    DyteLogger.info("DyteStage::onMessageEvent::self removed from stage")
                    self.stageStatus = StageStatus.OFF_STAGE
                    // Video, audio and screenshare are turned off before listeners are told about
                    // the removal. `leave` does not do this.
                    self.disableVideo()
                    self.disableAudio()
                    self.disableScreenshare()
                    emitEvent { onStageStatusUpdated(self.stageStatus) }
                    selfController.emitEvent { it.onStageStatusUpdated(self.stageStatus) }
                    emitEvent { onRemovedFromStage() }
                }
            },
        )

        socketController.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_PEER_JOINED,
            object : SocketEventListener {
                override suspend fun onEvent(event: SocketEvent) {
                    DyteLogger.warn("DyteStage::onMessageEvent::peer joined")
                    val payload = event.payload as WebSocketMeetingPeerUser
                    // The participant is built from the payload rather than looked up in
                    // `joinedParticipants`. Only a payload converted with the requested status
                    // enters `requests`.
                    val participant = WebSocketMeetingPeerUser.toJoinedParticipant(
                        payload,
                        self,
                        participantController,
                        hostController,
                    )
                    if (participant.stageStatus == StageStatus.REQUESTED_TO_JOIN_STAGE) {
                        // No `contains` check is made here, unlike in the request-added handler.
                        requests += participant
                        emitEvent { onPresentRequestAdded(participant) }
                        emitEvent { onStageRequestsUpdated(requests) }
                    }
                }
            },
        )
    }

    /**
     * Uses `sendMessage` with a plain string body, not `sendRequest`. Self is marked as requested
     * locally right away; the rejected and accepted events later move it on.
     */
    override suspend fun requestAccess() {
        DyteLogger.info("DyteStage::requestAccess::")
        val body = JsonPrimitive("REQUEST_TO_PRESENT")
        socketController.sendMessage(ApiMethod.REQUEST_TO_JOIN_STAGE, body)
        self.stageStatus = StageStatus.REQUESTED_TO_JOIN_STAGE
        emitEvent { onStageStatusUpdated(self.stageStatus) }
        selfController.emitEvent { it.onStageStatusUpdated(self.stageStatus) }
    }

    /**
     * Sends a single object, not the array `grantAccess` uses. `requests` changes only when the
     * rejection event arrives.
     */
    override suspend fun denyAccess(peerId: String) {
        DyteLogger.info("DyteStage::denyAccess::$peerId")
        if (hasStagePermission) {
            val body = buildJsonObject { put("id", JsonPrimitive(peerId)) }
            socketController.sendRequest(ApiMethod.REJECT_PRESENTING_REQUEST, body)
        } else {
            DyteLogger.error("DyteStage::unauthorized_rejectRequest")
        }
    }

    override suspend fun join() {
        DyteLogger.info("DyteStage::join::")
        // Joining is allowed if the stage level is ALLOWED, or if the user was already accepted or
        // is on stage.
        val allowed = permissions.stage.getLevel() == PermissionLevel.ALLOWED ||
            self.stageStatus == StageStatus.ACCEPTED_TO_JOIN_STAGE ||
            self.stageStatus == StageStatus.ON_STAGE
        // Example: level not ALLOWED but self already ACCEPTED_TO_JOIN_STAGE, so START_PRESENTING
        // is sent and ACCEPTED_TO_JOIN_STAGE is emitted. This method never changes
        // `self.stageStatus`.
        if (allowed) {
            DyteLogger.info("DyteStage::join::allowed_to_join_stage")
            socketController.sendRequest(ApiMethod.START_PRESENTING, null)
            emitEvent { onStageStatusUpdated(self.stageStatus) }
            selfController.emitEvent { it.onStageStatusUpdated(self.stageStatus) }
            emitEvent { onAddedToStage() }
        } else {
            DyteLogger.info("DyteStage::join::not allowed to join stage")
        }
    }

    override suspend fun leave() {
        DyteLogger.info("DyteStage::leave::")
        // Status is set to OFF_STAGE before the request is sent, so listeners see it right away,
        // whatever the reply.
        self.stageStatus = StageStatus.OFF_STAGE
        socketController.sendRequest(ApiMethod.STOP_PRESENTING, null)
        emitEvent { onStageStatusUpdated(self.stageStatus) }
        selfController.emitEvent { it.onStageStatusUpdated(self.stageStatus) }
        emitEvent { onRemovedFromStage() }
    }

    /**
     * Asks the server to remove the peer from stage. The local status changes only when the
     * peer-removed-from-stage event arrives, which also clears a pin held on that peer.
     */
    override suspend fun kick(peerId: String) {
        DyteLogger.info("DyteStage::kick::$peerId")
        if (hasStagePermission) {
            val body = buildJsonObject {
                put("id", JsonPrimitive(peerId))
                // Marks the removal as moderator-initiated in the request body.
                put("type", JsonPrimitive("REQUESTED_BY_MODERATOR"))
            }
            socketController.sendRequest(ApiMethod.REMOVE_PEER_FROM_STAGE, body)
        } else {
            DyteLogger.error("DyteStage::unauthorized_kick")
        }
    }

    /**
     * Collects every pending id into one array and sends a single accept request. With no pending
     * requests, an empty array is still sent. Entries stay in `requests` until the
     * peer-added-to-stage events remove them.
     */
    override suspend fun grantAccessAll() {
        DyteLogger.info("DyteStage::grantAccessAll::")
        if (hasStagePermission) {
            val body = buildJsonArray {
                requests.forEach { request ->
                    addJsonObject { put("id", JsonPrimitive(request.id)) }
                }
            }
            socketController.sendRequest(ApiMethod.ACCEPT_PRESENTING_REQUEST, body)
        } else {
            DyteLogger.error("DyteStage::unauthorized_acceptRequest")
        }
    }
}
