package socket.inbound

import kotlinx.serialization.Serializable
import socket.SocketEventPayload

/** waitlist-peer-added push: a peer waiting to be let in. */
@Serializable
data class WebSocketWaitlistPeerAdded(val id: String, val name: String = "") : SocketEventPayload()
