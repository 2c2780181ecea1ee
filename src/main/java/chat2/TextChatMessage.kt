package chat2

/**
 * The type is always TEXT. Only channelId has a default, null.
 */
class TextChatMessage internal constructor(
    userId: String,
    displayName: String,
    read: Boolean,
    pluginId: String?,
    val message: String,
    time: String,
    channelId: String? = null,
    targetUserIds: List<String>?,
) : ChatMessage(userId, displayName, read, pluginId, type = MessageType.TEXT, time, channelId, targetUserIds)
