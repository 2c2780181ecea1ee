package socket.inbound

import kotlinx.serialization.Serializable
import socket.SocketEventPayload

/** enable-plugin push, and a plugin in the room state: the plugin and who enabled it. */
@Serializable
data class WebSocketPluginEnabled(val pluginId: String, val pluginInitiatorPeerId: String = "") : SocketEventPayload()
