package socket.inbound

import kotlinx.serialization.Serializable
import socket.SocketEventPayload

/** Stage pushes about another peer (added, rejected, removed, presenting). */
@Serializable
data class WebSocketStagePeer(val peerId: String) : SocketEventPayload()
