package socket.inbound

import kotlinx.serialization.Serializable
import socket.SocketEventPayload

/** consumer-resumed push: the consumer and the peer it receives from. */
@Serializable
data class WebSocketResumeConsumer(val consumerId: String, val peerId: String = "") : SocketEventPayload()
