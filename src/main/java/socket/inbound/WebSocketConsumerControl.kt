package socket.inbound

import kotlinx.serialization.Serializable
import socket.SocketEventPayload

/** consumer-closed / consumer-paused push: the consumer and the peer it receives from. */
@Serializable
data class WebSocketConsumerControl(val consumerId: String, val peerId: String = "") : SocketEventPayload()
