package socket.inbound

import kotlinx.serialization.Serializable
import socket.SocketEventPayload

/** peer-muted / peer-unmuted push: the peer whose audio changed. */
@Serializable
data class WebSocketPeerMuted(val peerId: String) : SocketEventPayload()
