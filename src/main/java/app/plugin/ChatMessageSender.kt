package app.plugin

/**
 * Lets a plugin post a text message to the whole room's chat.
 */
interface ChatMessageSender {
    suspend fun sendTextMessageToAll(message: String)

}
