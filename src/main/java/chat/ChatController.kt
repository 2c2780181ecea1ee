package chat

/**
 * A chat transport: loads the history, keeps the chat's id and sends to the whole room.
 */
interface ChatController {
    suspend fun loadChatMessages()
    fun setChatUuid(chatUuid: String)
    suspend fun sendTextMessageToAll(message: String)
}
