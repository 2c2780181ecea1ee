/*
 * Flattens a message into a string-keyed map, common fields first, then the subtype's content.
 */
package chat2

fun toMap(message: ChatMessage): Map<String, Any?> {
    val map = HashMap<String, Any?>()
    map["displayName"] = message.displayName
    // Stored as the enum name.
    map["type"] = message.type.name
    map["read"] = message.isRead
    map["user"] = message.userId
    map["pluginId"] = message.pluginId
    map["time"] = message.time
    map["channelId"] = message.channelId
    map["targetUserIds"] = message.targetUserIds
    // Other subtypes get only the common keys, and file and image messages share the "link" key.
    when (message) {
        is TextChatMessage -> map["message"] = message.message
        is FileChatMessage -> {
            map["name"] = message.name
            map["link"] = message.link
            map["size"] = message.size
        }
        is ImageChatMessage -> map["link"] = message.link
    }
    return map
}
