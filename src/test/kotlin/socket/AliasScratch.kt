package socket

import kotlinx.serialization.json.JsonObject
import signaling.ApiMethod
import signaling.WebSocketEvent
import socket.inbound.WebSocketPollsModel

suspend fun aliasScratch(s: RoomNodeSocket, body: JsonObject) {
    s.request(apiMethod = ApiMethod.ADD_ROOM_PLUGIN, body = body)
    val r: String = s.request(apiMethod = ApiMethod.GET_ROOM_STATE, body = null)
    val p = s.request<WebSocketPollsModel, Any?>(ApiMethod.GET_POLLS, null)
    p.polls().values.forEach { it.options().forEach { o -> o.votes().forEach { v -> v.name() } } }
    val x: String = s.send(message = body)
    s.send(ApiMethod.NEW_POLL, body)
    s.listen(WebSocketEvent.WEB_SOCKET_ON_POLL) { event -> event.payload() as socket.inbound.WebSocketPollModel }
    s.sendRequest(ApiMethod.KICK_ALL, null)
}
