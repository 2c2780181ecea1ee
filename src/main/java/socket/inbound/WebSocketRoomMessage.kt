/*
 * Socket event payload that keeps its content as a raw JsonElement, so any JSON shape decodes
 * without a fixed schema.
 */
package socket.inbound

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import socket.SocketEventPayload

@Serializable
@SerialName("io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketRoomMessage")
data class WebSocketRoomMessage(
    val payload: JsonElement,
) : SocketEventPayload()
