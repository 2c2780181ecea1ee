package socket.inbound

import kotlinx.serialization.Serializable
import socket.SocketEventPayload

/** pin-peer push: the pinned peer, null when the pin is cleared. */
@Serializable
data class WebSocketPeerPinned(val peerId: String? = null) : SocketEventPayload()
