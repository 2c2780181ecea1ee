package app.socket

import kotlin.coroutines.cancellation.CancellationException

/**
 * The socket service client as the controllers use it. setNotificationHandler adds and
 * registerHandler removes a message listener; getStatus connects, awaitMessage disconnects and
 * close(peerId) rebuilds the URL for a new peer id without connecting. The last two members are
 * other names callers use.
 */
interface MediaRoomClient {
    /** Sends [data] under [type] and returns the reply's payload; [args] is the message id. */
    @Throws(ResponseTimeoutException::class, CancellationException::class)
    suspend fun requestResponse(type: Int, data: ByteArray?, args: String? = null): ByteArray?
    suspend fun awaitMessage()
    fun close(reason: String)
    fun setEventListener(listener: EventListener)
    fun setNotificationHandler(type: Int, handler: MessageHandler)
    fun registerHandler(type: Int, handler: MessageHandler)
    /** Sends [data] under [type] without waiting for a reply. */
    suspend fun send(type: Int, data: ByteArray?, args: String? = null)
    suspend fun getStatus()

    fun addEventListener(type: Int, handler: MessageHandler) = setNotificationHandler(type, handler)
    suspend fun sendNoResponse(type: Int, data: ByteArray?, args: String? = null) = send(type, data, args)
}
