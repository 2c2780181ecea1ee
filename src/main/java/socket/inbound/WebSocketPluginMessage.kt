package socket.inbound

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import socket.SocketEventPayload

/** plugin-event / plugin-data push, kept as raw JSON for the plugin. */
@Serializable
data class WebSocketPluginMessage(val payload: JsonObject) : SocketEventPayload()
