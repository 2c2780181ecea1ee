package socket

/**
 * The query and transport that SocketClient hands on to the socket.io client.
 */
data class SocketOptions (
    val queryParams: Map<String, String>?,
    val transport: Transport = Transport.DEFAULT) {

    enum class Transport {
        WEBSOCKET,
        POLLING,
        DEFAULT
    }
}
