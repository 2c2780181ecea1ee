/*
 * Carries chat over a socket service: outgoing text, image and file messages go either to the
 * whole room or to a list of peers as requests encoded with each request type's ADAPTER, and
 * history is fetched with one GET_MESSAGES request. Incoming room and peer notifications reach two
 * listeners, registered during construction, which launch a coroutine on the shared scope, decode
 * the bytes and pass messages without a channelId to addMessage from BaseController. Both incoming
 * paths and loading go through toChatMessage, which picks the message class from payloadType.
 * Decoding and conversion errors are logged rather than thrown, except when the whole history
 * response fails to decode.
 */
package chat.socketservice

import app.android.PlatformUtilsProvider
import app.chat.ChatMessage
import app.chat.GetChatMessagesResponse
import app.chat.SendChatMessageToPeersRequest
import app.chat.SendChatMessageToPeersResponse
import app.chat.SendChatMessageToRoomRequest
import app.chat.SendChatMessageToRoomResponse
import app.media.SelfParticipant
import app.socket.MessageHandler
import app.socket.SockratesSocketService
import chat.BaseController
import chat.ChatFileUploader
import chat.ChatMessageType
import chat.MessageRateLimiter
import chat.models.FileMetadata
import chat2.FileChatMessage
import chat2.ImageChatMessage
import chat2.TextChatMessage
import dyte.core.Result
import dyte.core.MeetingError
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import observability.DyteLogger

internal class ChatSocketServiceController(
    private val platformUtilsProvider: PlatformUtilsProvider,
    private val selfParticipant: SelfParticipant,
    privateChatAllowed: Boolean,
    peerChatAllowed: Boolean,
    private val socketService: SockratesSocketService,
    chatFileUploader: ChatFileUploader,
    messageRateLimiter: MessageRateLimiter,
    scope: CoroutineScope
) : BaseController(
    platformUtilsProvider,
    selfParticipant,
    privateChatAllowed,
    peerChatAllowed,
    chatFileUploader,
    messageRateLimiter,
    scope,
) {
    /**
     * These listeners must be initialized before the init block below runs, because Kotlin runs
     * property initializers and init blocks in declaration order. Moving init above them would
     * register null handlers.
     */
    private val _socketServiceMessageListener = RoomMessageListener(scope)
    private val _socketServicePrivateMessageListener = PeerMessageListener(scope)

    init {
        registerListeners()
    }

    /**
     * Chooses the message class by payloadType: 0 gives text, 1 gives image with the payload as
     * link, and 2 gives a file built from JSON metadata. Any other value throws, and every caller
     * catches that, so an unknown type skips only that one message.
     */
    private fun toChatMessage(message: ChatMessage): chat2.ChatMessage {
        return when (message.payloadType) {
            // text
            0 -> {
                TextChatMessage(
                    userId = message.userId,
                    displayName = message.displayName,
                    false,
                    null,
                    message = message.payload,
                    time = formatTime(message.createdAt),
                    targetUserIds = message.targetUserIds
                )
            }

            // image
            1 -> {
                ImageChatMessage(
                    userId = message.userId,
                    displayName = message.displayName,
                    false,
                    null,
                    link = message.payload,
                    time = formatTime(message.createdAt),
                    targetUserIds = message.targetUserIds,
                )
            }

            // file, payload is JSON metadata with name, size and link
            2 -> {
                // Parses a payload such as {"name":"a.pdf","size":2048,"link":"…"} into a file
                // message with size 2048. A missing key makes getValue throw, and a non-numeric
                // size makes long throw; the caller catches both.
                val jsonMetadata = Json.parseToJsonElement(message.payload).jsonObject
                val name = jsonMetadata.getValue("name").jsonPrimitive.content
                val size = jsonMetadata.getValue("size").jsonPrimitive.long
                val link = jsonMetadata.getValue("link").jsonPrimitive.content

                FileChatMessage(
                    userId = message.userId,
                    displayName = message.displayName,
                    false,
                    null,
                    size = size,
                    link = link,
                    name = name,
                    time = formatTime(message.createdAt),
                    targetUserIds = message.targetUserIds,
                )
            }

            else -> {
                throw UnsupportedOperationException("Message type ${message.payloadType} not supported")
            }
        }
    }

    /**
     * Handles peer notifications, whose payload is a SendChatMessageToPeersResponse. A null
     * message does nothing. Exceptions are logged here because this runs inside a coroutine
     * launched by the listener, where nothing else would catch them.
     */
    private fun handlePrivateChatMessage(bytes: ByteArray) {
        try {
            SendChatMessageToPeersResponse.ADAPTER.decode(bytes).message?.let { message ->
                when (message.channelId) {
                    null -> {
                        // Message without a channel
                        addMessage(toChatMessage(message))
                    }

                    else -> {
                        // Channel messages are ignored here
                    }
                }
            }
        } catch (e: Exception) {
            DyteLogger.errorWithException(
                "ChatSocketHandler::getPrivateChatMessagesSocketService::error",
                e
            )
        }
    }

    private fun handleChatMessage(bytes: ByteArray) {
        try {
            // Room notifications carry a SendChatMessageToRoomResponse; when its message field is
            // null, the method returns without adding anything.
            val message: ChatMessage =
                SendChatMessageToRoomResponse.ADAPTER.decode(bytes).message ?: return
            when (message.channelId) {
                null -> {
                    // Message without a channel
                    addMessage(toChatMessage(message))
                }

                else -> {
                    // Channel messages are ignored here
                }
            }
        } catch (e: Exception) {
            DyteLogger.errorWithException(
                "ChatSocketHandler::getChatMessagesSocketService::error",
                e
            )
        }
    }

    /**
     * Sends one request to the peers plus the sender, with results ignored beyond the call
     * completing. An exception from requestResponse propagates to the caller; otherwise Success is
     * returned and the response bytes are not inspected.
     */
    private suspend fun sendMessageToPeers(
        payloadType: Int,
        payload: String,
        peerIds: List<String>
    ): Result<Unit, MeetingError> {
        // The sender's own id is appended after the peers, so peerIds [a, b] become recipients [a,
        // b, self]. No duplicate check is made if self is already in peerIds.
        val input = ArrayList<String>().apply {
            addAll(peerIds)
            add(selfParticipant.id)
        }
        val request = SendChatMessageToPeersRequest(
            recipients = input,
            payloadType = payloadType,
            payload = payload,
        )
        val requestBytes = SendChatMessageToPeersRequest.ADAPTER.encode(request)
        socketService.requestResponse(
            event = SocketEventType.SEND_MESSAGE_TO_PEERS.code,
            data = requestBytes
        )
        return Result.Success(Unit)
    }

    /**
     * Room variant of sending: it has no recipient list, and as with peers it returns Success
     * whenever requestResponse returns without throwing.
     */
    private suspend fun sendMessageToRoom(
        payloadType: Int,
        payload: String
    ): Result<Unit, MeetingError> {
        val request = SendChatMessageToRoomRequest(
            payloadType = payloadType,
            payload = payload,
        )
        val requestBytes = SendChatMessageToRoomRequest.ADAPTER.encode(request)
        socketService.requestResponse(
            event = SocketEventType.SEND_MESSAGE_TO_ROOM.code,
            data = requestBytes
        )
        return Result.Success(Unit)
    }

    /**
     * The same event codes used for sending are used as notification keys, so room broadcasts
     * reach RoomMessageListener and peer messages reach PeerMessageListener.
     */
    private fun registerListeners() {
        socketService.setNotificationHandler(
            SocketEventType.SEND_MESSAGE_TO_ROOM.code,
            _socketServiceMessageListener
        )
        socketService.setNotificationHandler(
            SocketEventType.SEND_MESSAGE_TO_PEERS.code,
            _socketServicePrivateMessageListener
        )
    }

    /**
     * A null raw response yields an empty list. A failed decode of the whole response throws to
     * the caller. A single message that fails conversion is logged and skipped, so the others
     * still load in server order.
     */
    @Throws(IOException::class)
    override suspend fun loadMessages(): List<chat2.ChatMessage> {
        val rawResponse = socketService.requestResponse(
            event = SocketEventType.GET_MESSAGES.code,
            data = null
        )
        rawResponse?.let { response ->
            val getResponse = GetChatMessagesResponse.ADAPTER.decode(response)
            val messages = mutableListOf<chat2.ChatMessage>()
            for (message in getResponse.messages) {
                try {
                    messages.add(toChatMessage(message))
                } catch (e: Exception) {
                    DyteLogger.errorWithException(
                        "ChatSocketHandler::getChatMessages::error",
                        e
                    )
                }
            }
            // toList returns a read-only copy of the working list.
            return messages.toList()
        }
        return emptyList()
    }

    override suspend fun uploadAndSendFile(
        link: String,
        name: String,
        size: Long,
        targetUserIds: List<String>
    ): Result<Unit, MeetingError> {

        val metadata = FileMetadata(
            name = name,
            link = link,
            size = size
        )

        // An empty target list means a room broadcast; otherwise the serialized metadata goes only
        // to the listed peers and the sender. toChatMessage reads this metadata back by the keys
        // name, size and link.
        if (targetUserIds.isNotEmpty()) {
            return sendMessageToPeers(
                payloadType = ChatMessageType.FILE.code,
                payload = Json.encodeToString(metadata),
                peerIds = targetUserIds
            )
        } else {
            return sendMessageToRoom(
                payloadType = ChatMessageType.FILE.code,
                payload = Json.encodeToString(metadata)
            )
        }
    }

    override suspend fun sendImageFile(
        url: String,
        targetUserIds: List<String>
    ): Result<Unit, MeetingError> {
        // Images send the URL itself as the payload, which becomes the link on receipt.
        if (targetUserIds.isNotEmpty()) {
            return sendMessageToPeers(
                payloadType = ChatMessageType.IMAGE.code,
                payload = url,
                peerIds = targetUserIds
            )
        } else {
            return sendMessageToRoom(
                payloadType = ChatMessageType.IMAGE.code,
                payload = url
            )
        }
    }

    override suspend fun sendTextToPeers(
        msg: String,
        targetUserIds: List<String>
    ): Result<Unit, MeetingError> {
        // Despite the method name, an empty targetUserIds sends the text to the whole room
        // instead.
        if (targetUserIds.isNotEmpty()) {
            return sendMessageToPeers(
                payloadType = ChatMessageType.TEXT.code,
                payload = msg,
                peerIds = targetUserIds
            )
        } else {
            return sendMessageToRoom(
                payloadType = ChatMessageType.TEXT.code,
                payload = msg,
            )
        }
    }

    /**
     * onMessage ignores type and notification and only forwards data. Handling runs in a new
     * coroutine on the scope, so the socket callback returns at once. A null data payload is
     * dropped inside that coroutine.
     */
    private inner class RoomMessageListener(private val scope: CoroutineScope) : MessageHandler {
        override fun onMessage(type: Int, notification: String, data: ByteArray?) {
            scope.launch {
                data?.let { bytes ->
                    handleChatMessage(bytes)
                }
            }
        }
    }

    /**
     * Mirror of RoomMessageListener for peer notifications, forwarding bytes to
     * handlePrivateChatMessage.
     */
    private inner class PeerMessageListener(private val scope: CoroutineScope) : MessageHandler {
        override fun onMessage(type: Int, notification: String, data: ByteArray?) {
            scope.launch {
                data?.let { bytes ->
                    handlePrivateChatMessage(bytes)
                }
            }
        }
    }
}
