package socket.inbound

import kotlinx.serialization.Serializable
import socket.SocketEventPayload

/** Status pushes (mute all, recording, presenting, waitlist, stage answers); the event tells which. */
@Serializable
data class WebSocketStatusChange(val peerId: String? = null) : SocketEventPayload()
