package app.socket

import kotlin.coroutines.cancellation.CancellationException

/**
 * The socket service client as the controllers use it. setNotificationHandler adds and
 * registerHandler removes a message listener; getStatus connects, awaitMessage disconnects and
 * close(peerId) rebuilds the URL for a new peer id without connecting. The last two members are
 * other names callers use.
 */
interface MediaRoomClient {
    /** Sends [data] under [opcode] and returns the reply's payload; [requestId] is the message id. */
    @Throws(ResponseTimeoutException::class, CancellationException::class)
    suspend fun requestResponse(opcode: Int, data: ByteArray?, requestId: String? = null): ByteArray?
    suspend fun awaitMessage()
    fun close(reason: String)
    fun setEventListener(listener: EventListener)
    fun setNotificationHandler(type: Int, handler: MessageHandler)
    fun registerHandler(type: Int, handler: MessageHandler)
    /** Sends [data] under [opcode] without waiting for a reply. */
    suspend fun send(opcode: Int, data: ByteArray?, requestId: String? = null)
    suspend fun getStatus()

}
