package socket

import events.SocketEvent

/**
 * Turns the room node's JSON text into a [SocketEvent].
 */
interface SocketIoMessageParser {
    fun parse(response: String): SocketEvent
}

/**
 * Receives the room node's pushes of the event it was added for.
 */
interface SocketEventListener {
    suspend fun onEvent(event: SocketEvent)
}

/**
 * Receives the room node socket's connection changes.
 */
interface SocketIoListener {
    fun onEvent(event: ConnectionEvent)
}
