package app.polls

import events.SocketEvent
import signaling.ApiMethod
import signaling.WebSocketEvent
import kotlinx.serialization.json.JsonElement
import socket.RoomNodeSocket
import socket.SocketEventListener
import socket.SocketEventPayload

// Room node socket members in the call form the room-node polls use.
internal suspend fun RoomNodeSocket.send(apiMethod: ApiMethod, payload: JsonElement?) = sendMessage(apiMethod, payload)

internal fun RoomNodeSocket.listen(event: WebSocketEvent, handler: suspend (SocketEvent) -> Unit) =
    addMessageEventListener(event, object : SocketEventListener {
        override suspend fun onEvent(event: SocketEvent) = handler(event)
    })

internal suspend inline fun <reified T, R> RoomNodeSocket.request(apiMethod: ApiMethod, payload: JsonElement?): T =
    sendMessageParsed(apiMethod, payload)

internal fun SocketEvent.payload(): SocketEventPayload = payload
