package roomnode

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import signaling.ApiMethod
import socket.RoomNodeSocket

// The names the room-node plugins controller calls the room node socket under.
internal suspend fun RoomNodeSocket.request(apiMethod: ApiMethod, body: JsonElement?): String = sendMessage(apiMethod, body)
internal suspend fun RoomNodeSocket.send(message: JsonObject): String = sendMessageSyncGeneric(message)
