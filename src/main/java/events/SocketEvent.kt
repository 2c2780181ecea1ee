package events

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.json.JsonObject
import signaling.WebSocketEvent
import socket.SocketEventPayload

/**
 * One push from the room node: its kind and its decoded payload.
 */
data class SocketEvent(val type: WebSocketEvent, val payload: SocketEventPayload) {

    fun payload(): SocketEventPayload = payload
}

/**
 * A push as it comes over the wire: {"type": "websocket/...", "payload": {...}}.
 */
@Serializable
data class SocketEventEnvelope(
    @SerialName("type") val eventName: String? = null,
    val payload: JsonObject? = null
)
