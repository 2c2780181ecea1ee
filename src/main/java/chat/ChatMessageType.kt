package chat

/**
 * Payload type of a chat message on the socket service.
 */
enum class ChatMessageType(val code: Int) {
    TEXT(0),
    IMAGE(1),
    FILE(2)
}
