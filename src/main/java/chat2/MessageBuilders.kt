package chat2

// Messages in the form the socket message mapper builds them: a message in a channel has
// chatChannelId, and channelId is only its fallback; isSelf is not kept.
internal fun TextChatMessage(
    text: String,
    userId: String,
    displayName: String,
    isSelf: Boolean,
    channelId: String?,
    timestamp: String,
    chatChannelId: String?,
    targetUserIds: List<String>?,
) = TextChatMessage(userId, displayName, false, null, text, timestamp, chatChannelId ?: channelId, targetUserIds)

internal fun ImageChatMessage(
    base64ImageData: String,
    userId: String,
    displayName: String,
    isSelf: Boolean,
    channelId: String?,
    timestamp: String,
    chatChannelId: String?,
    targetUserIds: List<String>?,
) = ImageChatMessage(userId, displayName, false, null, base64ImageData, timestamp, chatChannelId ?: channelId, targetUserIds)

internal fun FileChatMessage(
    fileName: String,
    fileSize: Long,
    downloadUrl: String,
    userId: String,
    displayName: String,
    isSelf: Boolean,
    channelId: String?,
    timestamp: String,
    chatChannelId: String?,
    targetUserIds: List<String>?,
) = FileChatMessage(userId, displayName, false, null, fileName, timestamp, downloadUrl, fileSize, chatChannelId ?: channelId, targetUserIds)
