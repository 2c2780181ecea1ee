/*
 * Implements room-node chat on top of BaseController. Incoming messages arrive through a socket
 * listener registered at construction, and loadMessages fetches the history. The three send
 * methods build a JSON map, which send completes with the sender fields and targets. Incoming and
 * loaded JSON both go through toChatMessage, which throws on any missing or mistyped field. Both
 * callers catch and log that, so one bad message does not stop the others.
 */
package chat.roomnode

import app.android.PlatformUtilsProvider
import app.media.SelfParticipant
import chat.BaseController
import chat.ChatFileUploader
import chat.MessageRateLimiter
import chat2.ChatMessage
import chat2.FileChatMessage
import chat2.ImageChatMessage
import chat2.TextChatMessage
import dyte.core.MeetingError
import dyte.core.Result
import events.SocketEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import observability.DyteLogger
import signaling.ApiMethod
import signaling.WebSocketEvent
import socket.RoomNodeSocket
import socket.SocketEventListener
import socket.SocketIoMessageParser
import socket.inbound.WebSocketChatMessage
import socket.inbound.WebSocketChatMessagesModel

/**
 * Chat over the room node. A message goes out as JSON with its "type" (text, image or file), its
 * content, the sender and, for a private message, "targetUserIds"; the room node adds "time" (in
 * seconds) and pushes it back to every target.
 */
internal class RoomNodeChatController(
    platformProvider: PlatformUtilsProvider,
    selfParticipant: SelfParticipant,
    allowSelfputChat: Boolean,
    allowOtherParticipantsPrivateChat: Boolean,
    private val roomNodeSocketService: RoomNodeSocket,
    private val peerId: String,
    private val displayName: String,
    private val socketIoMessageParser: SocketIoMessageParser,
    ioScope: CoroutineScope,
    chatFileUploader: ChatFileUploader,
    messageRateLimiter: MessageRateLimiter,
) : BaseController(
    platformProvider,
    selfParticipant,
    allowSelfputChat,
    allowOtherParticipantsPrivateChat,
    chatFileUploader,
    messageRateLimiter,
    ioScope,
) {
    /**
     * The listener is registered in init, so messages can arrive as soon as the constructor
     * finishes. A payload that is not a WebSocketChatMessage fails the cast and is only logged.
     */
    init {
        roomNodeSocketService.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_ON_CHAT_MESSAGE,
            object : SocketEventListener {
                override suspend fun onEvent(event: SocketEvent) {
                    try {
                        addMessage(toChatMessage((event.payload as WebSocketChatMessage).message))
                    } catch (e: Exception) {
                        DyteLogger.errorWithException("RoomNodeChat::new_chat_message::error", e)
                    }
                }
            },
        )
    }

    private fun toChatMessage(json: JsonObject): ChatMessage {
        // getValue throws when a key is absent, and jsonPrimitive and long throw on a wrong JSON
        // type. So a message lacking userId, displayName, time or type, or with a non-numeric
        // time, is rejected.
        val userId = json.getValue("userId").jsonPrimitive.content
        val name = json.getValue("displayName").jsonPrimitive.content
        val time = formatTime(json.getValue("time").jsonPrimitive.long)
        // targetUserIds is optional: when it is absent the targets are null, and the message keeps
        // them as they are.
        val targets = json["targetUserIds"]?.jsonArray?.map { it.jsonPrimitive.content }
        // Only text, image and file are known. Any other type throws, and the caller logs and
        // drops the message.
        return when (val type = json.getValue("type").jsonPrimitive.content) {
            "text" -> TextChatMessage(
                userId, name, false, null,
                message = json.getValue("message").jsonPrimitive.content,
                time = time,
                targetUserIds = targets,
            )
            "image" -> ImageChatMessage(
                userId, name, false, null,
                link = json.getValue("link").jsonPrimitive.content,
                time = time,
                targetUserIds = targets,
            )
            "file" -> FileChatMessage(
                userId, name, false, null,
                name = json.getValue("name").jsonPrimitive.content,
                time = time,
                link = json.getValue("link").jsonPrimitive.content,
                size = json.getValue("size").jsonPrimitive.long,
                targetUserIds = targets,
            )
            else -> throw UnsupportedOperationException("Message type $type not supported")
        }
    }

    override suspend fun loadMessages(): List<ChatMessage> {
        // The request carries no payload. A response whose payload is not a
        // WebSocketChatMessagesModel fails the cast here, outside the per-message catch, and the
        // exception reaches the caller.
        val response = roomNodeSocketService.sendMessage(ApiMethod.GET_CHAT_MESSAGES, null)
        val model = socketIoMessageParser.parse(response).payload as WebSocketChatMessagesModel
        // A malformed message is logged and skipped, so the rest still load.
        return model.messages.mapNotNull {
            try {
                toChatMessage(it)
            } catch (e: Exception) {
                DyteLogger.errorWithException("RoomNodeChat::getChatMessages::error", e)
                null
            }
        }
    }

    /**
     * An empty peerIds sends to the room. A private message also targets the sender, so that it
     * comes back to the sender's own list, as on the socket service.
     */
    private suspend fun send(content: Map<String, JsonPrimitive>, peerIds: List<String>): Result<Unit, MeetingError> {
        // The content map is copied first, so the userId and displayName set next overwrite any
        // such keys the content held.
        val message = HashMap<String, kotlinx.serialization.json.JsonElement>(content)
        message["userId"] = JsonPrimitive(peerId)
        message["displayName"] = JsonPrimitive(displayName)
        if (peerIds.isNotEmpty()) {
            // Example: peerIds [a, b] with own peerId me give targetUserIds [a, b, me].
            message["targetUserIds"] = JsonArray((peerIds + peerId).map { JsonPrimitive(it) })
        }
        roomNodeSocketService.sendMessage(ApiMethod.SEND_CHAT_MESSAGE, JsonObject(message))
        // Success is returned once sendMessage returns. Its reply is not examined, and an
        // exception from it is not caught here.
        return Result.Success(Unit)
    }

    override suspend fun sendTextToPeers(message: String, peerIds: List<String>): Result<Unit, MeetingError> =
        send(mapOf("type" to JsonPrimitive("text"), "message" to JsonPrimitive(message)), peerIds)

    /**
     * Sends a file message with fileId as its link, together with its name and size. This method
     * does no upload itself.
     */
    override suspend fun uploadAndSendFile(
        fileId: String,
        name: String,
        size: Long,
        peerIds: List<String>,
    ): Result<Unit, MeetingError> = send(
        mapOf(
            "type" to JsonPrimitive("file"),
            "link" to JsonPrimitive(fileId),
            "name" to JsonPrimitive(name),
            "size" to JsonPrimitive(size),
        ),
        peerIds,
    )

    /**
     * An image message carries only its type and fileId as the link; no name or size is sent.
     */
    override suspend fun sendImageFile(fileId: String, peerIds: List<String>): Result<Unit, MeetingError> =
        send(mapOf("type" to JsonPrimitive("image"), "link" to JsonPrimitive(fileId)), peerIds)
}
