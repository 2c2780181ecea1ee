package socket.inbound

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import socket.SocketEventPayload

/** new-chat-message push: the message as raw JSON. */
@Serializable
data class WebSocketChatMessage(val message: JsonObject) : SocketEventPayload()

/** get-chat-messages reply: the messages as raw JSON. */
@Serializable
data class WebSocketChatMessagesModel(val messages: List<JsonObject> = emptyList()) : SocketEventPayload()
