/*
 * File message carrying a name, link and size; its type is always FILE, and channelId defaults to
 * null.
 */
package chat2

class FileChatMessage internal constructor(
    userId: String,
    displayName: String,
    read: Boolean,
    pluginId: String?,
    val name: String,
    time: String,
    val link: String,
    val size: Long,
    channelId: String? = null,
    targetUserIds: List<String>?,
) : ChatMessage(userId, displayName, read, pluginId, type = MessageType.FILE, time, channelId, targetUserIds)
