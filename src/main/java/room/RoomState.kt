package room

import kotlinx.serialization.Serializable
import socket.SocketEventPayload
import socket.inbound.WebSocketMeetingPeerUser
import socket.inbound.WebSocketPluginEnabled

/**
 * room-state push and getRoomState reply.
 */
@Serializable
data class RoomState(val roomState: RoomStateData) : SocketEventPayload()

@Serializable
data class RoomStateData(
    val roomName: String = "",
    val roomUUID: String = "",
    val displayTitle: String = "",
    val peers: List<WebSocketMeetingPeerUser> = emptyList(),
    val plugins: List<WebSocketPluginEnabled> = emptyList(),
    /** When the room started, as an ISO-8601 time. */
    val createdAt: String = "",
)
