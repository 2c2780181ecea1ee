package socket.inbound

import kotlinx.serialization.Serializable
import socket.SocketEventPayload

/** producer-closed push. */
@Serializable
data class WebSocketProducerClosed(val producerId: String, val peerId: String = "") : SocketEventPayload()
