package app.polls

import events.SocketEvent
import signaling.ApiMethod
import signaling.WebSocketEvent
import kotlinx.serialization.json.JsonElement
import socket.RoomNodeSocket
import socket.SocketEventListener
import socket.SocketEventPayload
import socket.inbound.PollData
import socket.inbound.PollOptionData
import socket.inbound.PollVoteData
import socket.inbound.WebSocketPoll
import socket.inbound.WebSocketPolls

// Room node socket and poll payload members in the call form the room-node polls use.
internal suspend fun RoomNodeSocket.send(apiMethod: ApiMethod, payload: JsonElement?) = sendMessage(apiMethod, payload)

internal fun RoomNodeSocket.listen(event: WebSocketEvent, handler: suspend (SocketEvent) -> Unit) =
    addMessageEventListener(event, object : SocketEventListener {
        override suspend fun onEvent(event: SocketEvent) = handler(event)
    })

internal suspend inline fun <reified T, R> RoomNodeSocket.request(apiMethod: ApiMethod, payload: JsonElement?): T =
    sendMessageParsed(apiMethod, payload)

internal fun SocketEvent.payload(): SocketEventPayload = payload
internal fun WebSocketPoll.poll() = poll
internal fun WebSocketPolls.polls() = polls
internal fun PollData.id() = id
internal fun PollData.question() = question
internal fun PollData.anonymous() = anonymous
internal fun PollData.hideVotes() = hideVotes
internal fun PollData.createdBy() = createdBy
internal fun PollData.options() = options
internal fun PollOptionData.text() = text
internal fun PollOptionData.count() = count
internal fun PollOptionData.votes() = votes
internal fun PollVoteData.id() = id
internal fun PollVoteData.name() = name
