package socket.inbound

import kotlinx.serialization.Serializable
import socket.SocketEventPayload

/** waitlist-peer-closed push: a waiting peer that left. */
@Serializable
data class WebSocketWaitlistPeerClosed(val id: String) : SocketEventPayload()
