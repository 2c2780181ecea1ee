package socket.inbound

import kotlinx.serialization.Serializable
import socket.SocketEventPayload

/** connect-transport push: the transport that got connected. */
@Serializable
data class WebSocketConnectTransportModel(val transportId: String) : SocketEventPayload()
