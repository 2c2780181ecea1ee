/*
 * Lets a host list, admit and deny waiting-room requests over a media-room socket, and watch
 * related notifications as a flow. Pending requests are fetched with a request/response call and
 * mapped to Participant values through the companion's toParticipant extension. Accept and deny
 * encode a list of user ids and send it, turning any thrown exception into Result.Failure.
 * hostEvents installs one MessageHandler for two message codes, and handleWaitlistHostEvent turns
 * each message into a HostEvent pushed into the flow's channel.
 */
package waitlist

import dyte.core.Result
import media.edge.PeerJoinBroadcastResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import observability.DyteLogger
import socket.room.AcceptWaitingRoomRequests
import socket.room.DenyWaitingRoomRequests
import socket.room.GetWaitingRoomRequests
import socket.room.WaitingRoomRequest
import app.socket.MediaConstants
import app.socket.MediaRoomClient
import app.socket.MessageHandler

internal class WaitlistHostSocketHandler(
    private val socketService: MediaRoomClient,
) : WaitlistHostHandler {

    /**
     * A null response and an undecodable payload both return an empty list, so callers cannot tell
     * an empty waiting room from a failed fetch.
     */
    override suspend fun getWaitlistedParticipants(): List<Participant> {
        val response =
            socketService.requestResponse(MediaConstants.RoomRequestType.GET_WAITING_ROOM_REQUESTS.code, null)
                ?: return emptyList()
        val decoded =
            try {
                GetWaitingRoomRequests.ADAPTER.decode(response)
            } catch (e: Exception) {
                DyteLogger.error("WaitlistHostSocketHandler::getWaitlistedParticipants::failed to decode GetWaitingRoomRequests")
                return emptyList()
            }
        return decoded.requests.map { it.toParticipant() }
    }

    override suspend fun acceptWaitlistedParticipant(userIds: List<String>): Result<Unit, Exception> {
        val request = AcceptWaitingRoomRequests(userIds)
        // Success only means send returned without throwing; any exception it throws
        // becomes a Failure instead of propagating.
        return try {
            socketService.send(
                MediaConstants.RoomRequestType.ACCEPT_WAITING_ROOM_REQUESTS.code,
                AcceptWaitingRoomRequests.ADAPTER.encode(request),
            )
            Result.Success(Unit)
        } catch (e: Exception) {
            Result.Failure(e)
        }
    }

    /**
     * Mirrors acceptWaitlistedParticipant with a deny request and the same Success/Failure
     * contract.
     */
    override suspend fun rejectWaitlistedParticipant(userIds: List<String>): Result<Unit, Exception> {
        val request = DenyWaitingRoomRequests(userIds)
        return try {
            socketService.send(
                MediaConstants.RoomRequestType.DENY_WAITING_ROOM_REQUESTS.code,
                DenyWaitingRoomRequests.ADAPTER.encode(request),
            )
            Result.Success(Unit)
        } catch (e: Exception) {
            Result.Failure(e)
        }
    }

    // Listens for waiting-room notifications while collected and unregisters when the collector goes away.
    override fun hostEvents(): kotlinx.coroutines.flow.Flow<HostEvent> =
        callbackFlow {
            val listener =
                object : MessageHandler {
                    override fun onMessage(messageType: Int, tag: String, message: ByteArray?) {
                        // The labels are needed because inside the anonymous object a bare this
                        // would be the MessageHandler, not the socket handler or the producer. The
                        // tag argument is not used.
                        this@WaitlistHostSocketHandler.handleWaitlistHostEvent(messageType, message, this@callbackFlow)
                    }
                }
            addListener(listener)
            awaitClose { removeListener(listener) }
        }.flowOn(Dispatchers.Default)

    private fun handleWaitlistHostEvent(
        messageType: Int,
        message: ByteArray?,
        producer: ProducerScope<HostEvent>,
    ) {
        // Only the two codes registered in addListener are handled, and any other code emits
        // nothing.
        when (messageType) {
            MediaConstants.RoomRequestType.GET_WAITING_ROOM_REQUESTS.code -> {
                // A null or undecodable payload still emits Requests with an empty list, so
                // collectors see the list cleared rather than left stale.
                val participants =
                    if (message != null) {
                        try {
                            GetWaitingRoomRequests.ADAPTER.decode(message).requests.map { request -> request.toParticipant() }
                        } catch (e: Exception) {
                            DyteLogger.error("WaitlistHostSocketHandler::handleWaitlistHostEvent::failed to decode GetWaitingRoomRequests")
                            emptyList()
                        }
                    } else {
                        emptyList()
                    }
                // trySend never suspends inside the socket callback. If the channel cannot accept
                // the value, the result is discarded and the event is lost.
                producer.trySend(HostEvent.Requests(participants))
            }

            MediaConstants.MediaRequestType.PEER_JOINED_BROADCAST.code -> {
                // A broadcast without a payload produces no event.
                if (message == null) return
                try {
                    // Only the peer id is kept. A missing participant or missing peer_id emits
                    // nothing.
                    val pid = PeerJoinBroadcastResponse.ADAPTER.decode(message).participant?.peer_id
                    if (pid != null) producer.trySend(HostEvent.ParticipantJoined(pid))
                } catch (e: Exception) {
                    // Undecodable broadcasts are ignored.
                }
            }
        }
    }

    private fun addListener(listener: MessageHandler) {
        // The same listener is set for both codes, so a single handler receives both message types
        // and handleWaitlistHostEvent tells them apart by messageType.
        socketService.setNotificationHandler(
            MediaConstants.RoomRequestType.GET_WAITING_ROOM_REQUESTS.code,
            listener,
        )
        socketService.setNotificationHandler(
            MediaConstants.MediaRequestType.PEER_JOINED_BROADCAST.code,
            listener,
        )
    }

    private fun removeListener(listener: MessageHandler) {
        socketService.registerHandler(
            MediaConstants.RoomRequestType.GET_WAITING_ROOM_REQUESTS.code,
            listener,
        )
        socketService.registerHandler(
            MediaConstants.MediaRequestType.PEER_JOINED_BROADCAST.code,
            listener,
        )
    }

    companion object {
        /**
         * Maps userId to peerId, name to displayName and picture to avatarUrl. The same mapping is
         * used by both the fetch path and the notification path.
         */
        fun WaitingRoomRequest.toParticipant(): Participant =
            Participant(peerId = userId, displayName = name, avatarUrl = picture)
    }
}
