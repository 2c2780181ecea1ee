package socket.inbound

import kotlinx.serialization.Serializable
import socket.SocketEventPayload

/** produce reply / producer-connect push: the producer's id. */
@Serializable
data class WebSocketProducerConnect(val id: String) : SocketEventPayload()
