package chat.channel

import chat.channel.model.ChatChannel

/**
 * Holds the chat channels of the room that self belongs to.
 */
interface ChatChannelController {
    val channels: MutableList<ChatChannel>
    suspend fun loadAllChatChannels()
}
