package socket

import dyte.core.MeetingError
import events.SocketEvent
import dyte.core.Result
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import signaling.ApiMethod
import signaling.WebSocketEvent

/**
 * The room node's socket.io connection: requests answered by ack, pushes by event. The members
 * after disconnect are the names some controllers give the ones above.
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
    suspend fun request(apiMethod: ApiMethod, body: JsonElement?): String = sendMessage(apiMethod, body)
    suspend fun <T, P> request(apiMethod: ApiMethod, body: P): T = sendMessageParsed(apiMethod, body as JsonElement?)
    suspend fun send(message: JsonObject): String = sendMessageSyncGeneric(message)
    suspend fun send(apiMethod: ApiMethod, body: JsonElement?) = sendMessageAsync(apiMethod, body)
    fun listen(event: WebSocketEvent, listener: suspend (SocketEvent) -> Unit) =
        addMessageEventListener(event, object : SocketEventListener {
            override suspend fun onMessageEvent(event: SocketEvent) = listener(event)
        })
}
