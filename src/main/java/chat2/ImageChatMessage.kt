/*
 * Image message carrying a link; its type is always IMAGE, and channelId defaults to null.
 */
package chat2

class ImageChatMessage internal constructor(
    userId: String,
    displayName: String,
    read: Boolean,
    pluginId: String?,
    val link: String,
    time: String,
    channelId: String? = null,
    targetUserIds: List<String>?,
) : ChatMessage(userId, displayName, read, pluginId, type = MessageType.IMAGE, time, channelId, targetUserIds)
