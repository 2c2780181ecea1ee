package socket.inbound

import kotlinx.serialization.Serializable
import socket.SocketEventPayload

/** request-to-join-stage-peer-added push: the peer asking to join the stage. */
@Serializable
data class WebSocketRequestToJoinStagePeerAdded(val peerId: String) : SocketEventPayload()
