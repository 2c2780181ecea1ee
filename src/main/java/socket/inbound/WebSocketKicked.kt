package socket.inbound

import kotlinx.serialization.Serializable
import socket.SocketEventPayload

/** kicked push: self was removed from the room. */
@Serializable
class WebSocketKicked : SocketEventPayload()
