package room

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import socket.SocketEventPayload

/**
 * create-transport push: a WebRTC transport the server made, its parameters as raw JSON.
 */
@Serializable
data class CreateTransport(
    val id: String,
    val iceParameters: JsonElement? = null,
    val iceCandidates: JsonElement? = null,
    val dtlsParameters: JsonElement? = null,
) : SocketEventPayload()
