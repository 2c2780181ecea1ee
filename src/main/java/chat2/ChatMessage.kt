/*
 * Common fields of every chat message; subclasses fix the type and add content.
 */
package chat2

open class ChatMessage internal constructor(
    val userId: String,
    val displayName: String,
    val isRead: Boolean,
    val pluginId: String?,
    val type: MessageType,
    val time: String,
    val channelId: String?,
    val targetUserIds: List<String>?,
)
