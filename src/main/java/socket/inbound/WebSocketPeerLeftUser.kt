package socket.inbound

import kotlinx.serialization.Serializable
import socket.SocketEventPayload

/** peer-closed push: the peer that left. */
@Serializable
data class WebSocketPeerLeftUser(val id: String) : SocketEventPayload()
