package socket

/**
 * Both properties are private: callers can set them but not read them back.
 */
data class SocketOptions (
    private val queryParams: Map<String, String>?,
    private val transport: Transport = Transport.DEFAULT) {

    enum class Transport {
        WEBSOCKET,
        POLLING,
        DEFAULT
    }
}
