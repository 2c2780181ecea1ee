/*
 * Converts socket chat messages into chat2 message models, choosing a text, image or file message
 * by the numeric payloadType. Every branch copies the sender id, display name, chat channel id and
 * target user ids, sets isSelf to false and channelId to null, and turns createdAt into a display
 * time through the injected formatter.
 */
package chat

import app.android.PlatformFileProvider
import app.chat.ChatMessage as SocketChatMessage
import chat2.ChatMessage
import chat2.FileChatMessage
import chat2.ImageChatMessage
import chat2.TextChatMessage
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

public class ChatMessageMapper(
    private val timeFormatter: PlatformFileProvider,
) {
    /**
     * createdAt is taken as seconds and multiplied by 1000 before formatting, so 5 becomes 5000.
     * Any exception from the formatter becomes null, and each caller turns that null into an
     * IllegalStateException via error().
     */
    private fun formatTime(timestamp: Long): String? {
        return try {
            timeFormatter.formatTime(timestamp * 1_000)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Fails by throwing rather than by returning a value: IllegalStateException when the time
     * can't be formatted, UnsupportedOperationException for unknown payload types, and JSON or
     * lookup exceptions for a malformed file payload.
     */
    public fun toChatMessage(socketChatMessage: SocketChatMessage): ChatMessage {
        return when (socketChatMessage.payloadType) {
            // text
            0 -> {
                TextChatMessage(
                    text = socketChatMessage.payload,
                    userId = socketChatMessage.userId,
                    displayName = socketChatMessage.displayName,
                    isSelf = false,
                    channelId = null,
                    timestamp = formatTime(socketChatMessage.createdAt)
                        ?: error("Message time is null"),
                    chatChannelId = socketChatMessage.channelId,
                    targetUserIds = socketChatMessage.targetUserIds,
                )
            }

            // image
            1 -> {
                ImageChatMessage(
                    base64ImageData = socketChatMessage.payload,
                    userId = socketChatMessage.userId,
                    displayName = socketChatMessage.displayName,
                    isSelf = false,
                    channelId = null,
                    timestamp = formatTime(socketChatMessage.createdAt)
                        ?: error("Message time is null"),
                    chatChannelId = socketChatMessage.channelId,
                    targetUserIds = socketChatMessage.targetUserIds,
                )
            }

            // file, payload is a JSON object with name, size and link
            2 -> {
                // parseToJsonElement throws on invalid JSON, and jsonObject throws if the
                // top-level element is not an object, such as an array.
                val data = Json.parseToJsonElement(socketChatMessage.payload).jsonObject
                // getValue throws NoSuchElementException when the key is missing, so name, size
                // and link are all required.
                val fileName = data.getValue("name").jsonPrimitive.content
                // The long accessor throws if size is not an integer literal, for example "12.5"
                // or "abc".
                val fileSize = data.getValue("size").jsonPrimitive.long
                val fileUrl = data.getValue("link").jsonPrimitive.content
                FileChatMessage(
                    fileName = fileName,
                    fileSize = fileSize,
                    downloadUrl = fileUrl,
                    userId = socketChatMessage.userId,
                    displayName = socketChatMessage.displayName,
                    isSelf = false,
                    channelId = null,
                    timestamp = formatTime(socketChatMessage.createdAt)
                        ?: error("Message time is null"),
                    chatChannelId = socketChatMessage.channelId,
                    targetUserIds = socketChatMessage.targetUserIds,
                )
            }

            else -> {
                // Reached for any payloadType other than 0, 1 or 2, including negative values.
                throw UnsupportedOperationException("Message type ${socketChatMessage.payloadType} not supported")
            }
        }
    }
}
