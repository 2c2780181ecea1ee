/*
 * Connects the shared waitlist logic to a room-node socket. Socket events for joined, added and
 * closed peers become remove, add and evict calls on the inherited request list. Accept and reject
 * decisions are sent back over the socket as messages carrying the peer id. The listeners are
 * registered in init, so they are active once the controller is built. The rejected and accepted
 * events update the local participant's own waitlist status.
 */
package waitingroom.roomnode

import app.controllers.ParticipantController
import app.media.SelfParticipant
import app.media.WaitListStatus
import app.waitlist.WaitlistController
import chat2.WaitlistedParticipant
import dyte.core.Result
import events.EventEmitter
import events.RoomEventListener
import host.HostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import signaling.ApiMethod
import signaling.WebSocketEvent
import socket.RoomNodeSocketService
import socket.SocketEventListener
import events.SocketEvent
import socket.inbound.WebSocketMeetingPeerUser
import socket.inbound.WebSocketWaitlistPeerAdded
import socket.inbound.WebSocketWaitlistPeerClosed
import ra.JoinRoomModel

/**
 * Only the socket is kept as a field; the other constructor arguments go straight to
 * WaitlistController.
 */
internal class RoomNodeWaitlistController(
    private val roomNodeSocket: RoomNodeSocketService,
    internalEventsEmitter: EventEmitter<RoomEventListener>,
    selfParticipant: SelfParticipant,
    scope: CoroutineScope,
    participantController: ParticipantController,
    hostController: HostController
) : WaitlistController(
    internalEventsEmitter,
    selfParticipant,
    scope,
    participantController,
    hostController
) {
    init {
        roomNodeSocket.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_PEER_JOINED,
            object : SocketEventListener {
                override suspend fun onEvent(event: SocketEvent) {
                    // Each listener casts the payload to the type that matches the event it is
                    // registered for.
                    val payload = event.payload as WebSocketMeetingPeerUser
                    // onEvent returns as soon as the coroutine is launched, without waiting for
                    // the list to be updated.
                    this@RoomNodeWaitlistController.scope.launch {
                        // A peer that has joined the meeting no longer has a pending request, so
                        // it is dropped from the list.
                        removeRequest(payload.id)
                    }
                }
            }
        )
        roomNodeSocket.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_WAITLIST_PEER_ADDED,
            object : SocketEventListener {
                override suspend fun onEvent(event: SocketEvent) {
                    val payload = event.payload as WebSocketWaitlistPeerAdded
                    this@RoomNodeWaitlistController.scope.launch {
                        // The image url is passed as null; only the id and name from the payload
                        // are used.
                        addRequest(payload.id, payload.name, null)
                    }
                }
            }
        )
        roomNodeSocket.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_WAITLIST_PEER_CLOSED,
            object : SocketEventListener {
                override suspend fun onEvent(event: SocketEvent) {
                    val payload = event.payload as WebSocketWaitlistPeerClosed
                    this@RoomNodeWaitlistController.scope.launch {
                        // Closed peers go through evictRequest, not the removeRequest used for
                        // peers that joined.
                        evictRequest(payload.id)
                    }
                }
            }
        )

        // RoomNode specific WaitingRoom handling
        roomNodeSocket.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_WAITLIST_REJECTED,
            object : SocketEventListener {
                override suspend fun onEvent(event: SocketEvent) {
                    // The status is set before listeners are notified, so any listener that reads
                    // selfParticipant already sees REJECTED.
                    selfParticipant.waitListStatus = WaitListStatus.REJECTED
                    selfParticipant.selfController.notifyListeners { it.onWaitListStatusUpdated(WaitListStatus.REJECTED) }
                    internalEventsEmitter.emitEvent {
                        it.onWaitlistEntryRejected()
                    }
                }
            }
        )

        roomNodeSocket.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_WAITLIST_ACCEPTED,
            object : SocketEventListener {
                override suspend fun onEvent(event: SocketEvent) {
                    selfParticipant.waitListStatus = WaitListStatus.ACCEPTED
                    selfParticipant.selfController.notifyListeners { it.onWaitListStatusUpdated(WaitListStatus.ACCEPTED) }
                    // onRetry is emitted before onDestroy, as two separate emissions in that
                    // order.
                    internalEventsEmitter.emitEvent {
                        it.onRetry()
                    }
                    internalEventsEmitter.emitEvent {
                        it.onDestroy()
                    }
                }
            }
        )
    }

    override fun onRoomJoined(webSocketJoinRoomModel: JoinRoomModel) {
        super.onRoomJoined(webSocketJoinRoomModel)
        // The list is seeded from the join response only when the local participant has waitlist
        // permission.
        if (selfInfo.waitlistPermission.isAllowed) {
            // Waiting peers are added without an image url.
            runBlocking(scope.coroutineContext) {
                webSocketJoinRoomModel.waitingPeers.forEach {
                    addRequest(it.id, it.name, null)
                }
            }
        }
    }

    override suspend fun tryAccept(participant: WaitlistedParticipant): Result<Unit, Exception> {
        // The message body is a JSON object with one field, "id", set to the participant's id.
        val content = HashMap<String, JsonElement>()
        content["id"] = JsonPrimitive(participant.id)
        return try {
            roomNodeSocket.sendMessage(
                ApiMethod.ACCEPT_WAITLIST_REQUEST,
                JsonObject(content)
            )
            // Success means only that sendMessage returned without throwing; no reply from the
            // server is checked here.
            Result.Success(Unit)
        } catch (e: Exception) {
            Result.Failure(e)
        }
    }

    /**
     * This has the same shape as tryAccept, but sends REJECT_WAITLIST_REQUEST instead.
     */
    override suspend fun tryReject(participant: WaitlistedParticipant): Result<Unit, Exception> {
        val content = HashMap<String, JsonElement>()
        content["id"] = JsonPrimitive(participant.id)
        return try {
            roomNodeSocket.sendMessage(
                ApiMethod.REJECT_WAITLIST_REQUEST,
                JsonObject(content)
            )
            Result.Success(Unit)
        } catch (e: Exception) {
            Result.Failure(e)
        }
    }
}
