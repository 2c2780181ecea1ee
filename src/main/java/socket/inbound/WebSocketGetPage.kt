package socket.inbound

import kotlinx.serialization.Serializable
import socket.SocketEventPayload

/** get-page reply: the peers on the asked page. */
@Serializable
data class WebSocketGetPage(val peerIds: List<String> = emptyList()) : SocketEventPayload()
