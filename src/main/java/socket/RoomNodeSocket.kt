package socket

import dyte.core.MeetingError
import dyte.core.Result
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import signaling.ApiMethod
import signaling.WebSocketEvent

/**
 * The room node's socket.io connection: requests answered by ack, pushes by event.
 */
interface RoomNodeSocket {
    /** Sends [apiMethod] with [payload] and returns the ack's text. */
    suspend fun sendMessage(apiMethod: ApiMethod, payload: JsonElement?): String
    /** Like sendMessage, with a missing or timed-out ack as a failure. */
    suspend fun sendPacket(apiMethod: ApiMethod, payload: JsonElement?): Result<String, MeetingError>
    suspend fun sendMessageSyncGeneric(payload: JsonObject): String
    suspend fun <T> sendMessageParsed(apiMethod: ApiMethod, payload: JsonElement?): T
    /** Emits without waiting for an ack. */
    suspend fun sendMessageAsync(apiMethod: ApiMethod, payload: JsonElement?)
    fun addMessageEventListener(event: WebSocketEvent, listener: SocketEventListener)
    fun addConnectionListener(listener: SocketIoListener)
    /** Builds the socket for [peerId]; connect opens it. */
    fun connectToRoom(peerId: String)
    suspend fun connect()
    fun disconnect()

    fun setPeerId(peerId: String) = connectToRoom(peerId)
    fun setListener(listener: SocketIoListener) = addConnectionListener(listener)
    fun addEventListener(event: WebSocketEvent, listener: SocketEventListener) = addMessageEventListener(event, listener)
    suspend fun sendRequest(apiMethod: ApiMethod, payload: JsonElement?) = sendPacket(apiMethod, payload)
}
