package socket.events

/**
 * socket.io event names the client emits to the room node.
 */
enum class SocketEventType(private val eventName: String) {
    SEND_MESSAGE("event://client-simple-message");

    fun eventName(): String = eventName
}
