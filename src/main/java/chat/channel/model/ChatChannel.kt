package chat.channel.model

import chat2.ChatMessage

/**
 * A chat channel with its latest message and the count of messages not read yet.
 */
data class ChatChannel(
    val id: String,
    val displayName: String,
    val displayPictureUrl: String?,
    val visibility: ChatChannelVisibility,
    val isDirectMessage: Boolean,
    val latestMessage: ChatMessage?,
    val unreadCount: Long,
    val receiverIds: List<String>,
) {
    enum class ChatChannelVisibility {
        PUBLIC,
        PRIVATE
    }
}
