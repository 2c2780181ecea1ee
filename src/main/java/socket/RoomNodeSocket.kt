package socket

import dyte.core.MeetingError
import events.SocketEvent
import dyte.core.Result
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import signaling.ApiMethod
import signaling.WebSocketEvent

/**
 * The room node's socket.io connection: requests answered by ack, pushes by event. listen takes
 * a push listener as a lambda.
 */
interface RoomNodeSocket {
    /** Sends [apiMethod] with [payload] and returns the ack's text. */
    suspend fun sendMessage(apiMethod: ApiMethod, payload: JsonElement?): String
    /** Like sendMessage, with a missing or timed-out ack as a failure. */
    suspend fun sendRequest(apiMethod: ApiMethod, payload: JsonElement?): Result<String, MeetingError>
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

    fun listen(event: WebSocketEvent, listener: suspend (SocketEvent) -> Unit) =
        addMessageEventListener(event, object : SocketEventListener {
            override suspend fun onEvent(event: SocketEvent) = listener(event)
        })
}
