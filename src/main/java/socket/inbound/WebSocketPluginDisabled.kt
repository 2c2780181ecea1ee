package socket.inbound

import kotlinx.serialization.Serializable
import socket.SocketEventPayload

/** disable-plugin push. */
@Serializable
data class WebSocketPluginDisabled(val pluginId: String) : SocketEventPayload()
