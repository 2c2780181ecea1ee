/*
 * Keeps an in-memory list of chat channels in step with the media room socket and reports every
 * change to listeners. At construction one shared handler is registered for three notification
 * codes, and each notification is decoded in a coroutine on `scope` and merged into `channels`.
 * `loadAllChatChannels` asks the socket for the full list and replaces the contents of `channels`
 * in place. Update and message notifications only touch channels already in the list, so they have
 * no effect until a load or a create event has added that channel.
 */
package chat.channel

import app.android.PlatformFileProvider
import app.chat.GetChatChannelResponse
import app.chat.SendChatMessageToRoomResponse
import events.EventEmitter
import io.evbenor.core.network.models.ParticipantChatPreset
import app.socket.MediaRoomClient
import app.socket.MessageHandler
import chat.ChatFileUploader
import chat.ChatMessageMapper
import listeners.ChatChannelListener
import chat.channel.model.ChatChannel
import chat.channel.model.ChatChannel.ChatChannelVisibility
import chat.socketservice.SocketEventType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import observability.DyteLogger

public class DefaultChatChannelController(
    private val selfUserId: String,
    private val chatChannelPermissions: ParticipantChatPreset.ChatChannelPreset,
    private val chatFileUploader: ChatFileUploader,
    private val platformFileProvider: PlatformFileProvider,
    private val socketService: MediaRoomClient,
    private val chatMessageMapper: ChatMessageMapper,
    private val chatChannelEventEmitter: EventEmitter<ChatChannelListener>,
    private val scope: CoroutineScope,
) : ChatChannelController {

    /**
     * The message string is ignored and only the code and raw payload are passed on. Launching on
     * `scope` lets the socket callback return at once, so the order in which events are handled
     * depends on that scope's dispatcher.
     */
    private val chatChannelSocketEventListener =
        object : MessageHandler {
            override fun onMessage(
                eventType: Int,
                message: String,
                payload: ByteArray?,
            ) {
                scope.launch { handleChatChannelSocketEvent(eventType, payload) }
            }
        }

    private val logger: DyteLogger = DyteLogger

    init {
        // Subscribe to the socket events that affect chat channels.
        socketService.setNotificationHandler(
            ChatChannelSocketEvent.CREATE_CHAT_CHANNEL.code,
            chatChannelSocketEventListener,
        )
        socketService.setNotificationHandler(
            ChatChannelSocketEvent.UPDATE_CHAT_CHANNEL.code,
            chatChannelSocketEventListener,
        )
        socketService.setNotificationHandler(
            SocketEventType.SEND_MESSAGE_TO_ROOM.code,
            chatChannelSocketEventListener,
        )
    }

    /**
     * `loadAllChatChannels` mutates this same list instance rather than reassigning it, and this
     * instance is what listeners receive in `onChannelsLoaded`, so a listener holding it sees
     * later changes too.
     */
    override var channels: MutableList<ChatChannel> = mutableListOf()

    private fun handleChatChannelSocketEvent(
        eventType: Int,
        payload: ByteArray?,
    ) {
        // Every branch returns without logging when the payload is null; unknown codes are only
        // logged.
        when (eventType) {
            ChatChannelSocketEvent.CREATE_CHAT_CHANNEL.code -> {
                val parsedPayload = payload ?: return
                // A decode failure is logged and the event is dropped, leaving `channels`
                // unchanged.
                val getChatChannelResponse =
                    try {
                        GetChatChannelResponse.ADAPTER.decode(parsedPayload)
                    } catch (e: Exception) {
                        logger.warn(
                            "ChatChannelController::handle CREATE_CHAT_CHANNEL event::failed to decode GetChatChannelResponse",
                        )
                        return
                    }

                // Only the first channel in the response is used; any further entries are ignored.
                if (getChatChannelResponse.chatChannels.isEmpty()) {
                    logger.info(
                        "ChatChannelController::handle CREATE_CHAT_CHANNEL event::response missing created channel",
                    )
                    return
                }

                val createdChannel =
                    toChannel(getChatChannelResponse.chatChannels[0], chatMessageMapper)
                // The channel is appended without checking its id, so a repeated create event for
                // the same channel leaves two entries in the list.
                channels.add(createdChannel)
                // Each listener gets the single created channel first, then the whole list.
                chatChannelEventEmitter.emitEvent {
                    it.onChannelCreated(createdChannel)
                    it.onChannelsLoaded(channels)
                }
            }
            ChatChannelSocketEvent.UPDATE_CHAT_CHANNEL.code -> {
                val parsedPayload = payload ?: return
                val getChatChannelResponse =
                    try {
                        GetChatChannelResponse.ADAPTER.decode(parsedPayload)
                    } catch (e: Exception) {
                        logger.warn(
                            "ChatChannelController::handle UPDATE_CHAT_CHANNEL event::failed to decode GetChatChannelResponse",
                        )
                        return
                    }

                if (getChatChannelResponse.chatChannels.isEmpty()) {
                    logger.info(
                        "ChatChannelController::handle UPDATE_CHAT_CHANNEL event::response missing updated channel",
                    )
                    return
                }

                val updatedChannel =
                    toChannel(getChatChannelResponse.chatChannels[0], chatMessageMapper)
                // An update for an id that is not in the list is dropped rather than inserted.
                val index = channels.indexOfFirst { it.id == updatedChannel.id }
                if (index == -1) return
                channels[index] = updatedChannel
                chatChannelEventEmitter.emitEvent {
                    it.onChannelUpdated(updatedChannel)
                    it.onChannelsLoaded(channels)
                }
            }
            SocketEventType.SEND_MESSAGE_TO_ROOM.code -> {
                val parsedPayload = payload ?: return
                val sendMessageToRoomResponse =
                    try {
                        SendChatMessageToRoomResponse.ADAPTER.decode(parsedPayload)
                    } catch (e: Exception) {
                        logger.warn(
                            "ChatChannelController::handle SEND_MESSAGE_TO_ROOM event::failed to decode SendChatMessageToRoomResponse",
                        )
                        return
                    }

                val protoMessage = sendMessageToRoomResponse.message ?: return
                // Messages with a null or blank channel id are ignored here, so they never touch
                // any channel's state.
                if (protoMessage.channelId.isNullOrBlank()) return

                val chatMessage = chatMessageMapper.toChatMessage(protoMessage)

                // The lookup uses the channel id of the mapped message, not the one on the proto.
                val index = channels.indexOfFirst { it.id == chatMessage.channelId }
                if (index == -1) return

                val targetedChannel = channels[index]
                // The stored entry is replaced by a copy, for example unreadCount 3 becomes 4 and
                // latestMessage becomes the new message. Each such event adds one, and nothing in
                // this class lowers the count.
                val updatedChannel =
                    targetedChannel.copy(
                        latestMessage = chatMessage,
                        unreadCount = targetedChannel.unreadCount + 1,
                    )
                channels[index] = updatedChannel
                // Listeners are told in this order: the message, then the changed channel, then
                // the whole list.
                chatChannelEventEmitter.emitEvent {
                    it.onMessageSent(updatedChannel.id, chatMessage)
                    it.onChannelUpdated(updatedChannel)
                    it.onChannelsLoaded(channels)
                }
            }
            else ->
                logger.info(
                    "ChatChannelController::handleChatChannelSocketEvent::invalid event $eventType",
                )
        }
    }

    /**
     * This function will provide the latest list of channels in the room / channels that the user
     * is a member of
     */
    override suspend fun loadAllChatChannels() {
        // The outer catch logs any failure, including one thrown by `requestResponse`, so callers
        // never see an exception.
        try {
            // called get latest / all chat channels from socket service

            val response = socketService.requestResponse(SocketEventType.GET_ALL_CHAT_CHANNELS.code, null)
            // Any non-ByteArray reply, null included, is logged and leaves the current list
            // untouched.
            if (response !is ByteArray) {
                logger.warn(
                    "ChatChannelController::loadChatChannels::socket response is null",
                )
                return
            }
            val getAllChatChannelResponse =
                try {
                    GetChatChannelResponse.ADAPTER.decode(response)
                } catch (e: Exception) {
                    logger.warn(
                        "ChatChannelController::loadChatChannels::failed to decode getAllChatChannelResponse",
                    )
                    return
                }

            // A channel that throws while being mapped is logged and skipped, so one bad entry
            // does not discard the rest.
            val latestChatChannels =
                getAllChatChannelResponse.chatChannels.mapNotNull { socketChatChannel ->
                    try {
                        toChannel(socketChatChannel, chatMessageMapper)
                    } catch (e: Exception) {
                        logger.warn(
                            "ChatChannelController::loadChatChannels::socketChatChannel parsing failed",
                            mapOf("error" to (e.message ?: "")),
                        )
                        null
                    }
                }

            // Clearing and refilling in place keeps the list instance listeners already hold.
            channels.clear()
            channels.addAll(latestChatChannels)

            // An empty result still clears the list but emits nothing, so listeners are not told
            // that the channels are gone.
            if (latestChatChannels.isNotEmpty()) {
                chatChannelEventEmitter.emitEvent {
                    it.onChannelsLoaded(channels)
                }
            }
        } catch (e: Exception) {
            logger.errorWithException("ChatChannelController::loadChatChannels::error", e)
        }
    }

    companion object {
        /**
         * Only the exact string "public" maps to PUBLIC. Null, "Public" or any other value gives
         * PRIVATE.
         */
        private fun parseVisibility(visibility: String?): ChatChannelVisibility =
            if (visibility == "public") {
                ChatChannelVisibility.PUBLIC
            } else {
                ChatChannelVisibility.PRIVATE
            }

        /**
         * Maps a proto [app.chat.ChatChannel] to a [ChatChannel], including its latest message and
         * unread count when present.
         */
        private fun toChannel(
            protoChannel: app.chat.ChatChannel,
            chatMessageMapper: ChatMessageMapper,
        ): ChatChannel {
            // When this is null, the channel gets no latest message and an unread count of 0.
            val latestAndUnread = protoChannel.latestMessageAndUnreadCount
            return ChatChannel(
                id = protoChannel.chatChannelId,
                displayName = protoChannel.displayName,
                displayPictureUrl = protoChannel.displayPictureUrl,
                visibility = parseVisibility(protoChannel.visibility),
                isDirectMessage = protoChannel.isDirectMessage,
                latestMessage = latestAndUnread?.message?.let { chatMessageMapper.toChatMessage(it) },
                unreadCount = latestAndUnread?.unreadCount ?: 0L,
                receiverIds = protoChannel.targetUserIds,
            )
        }

        private val allowedImageMimeTypes = listOf("image/jpeg", "image/png")
    }
}
