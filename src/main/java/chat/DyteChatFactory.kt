/*
 * Assembles a ChatFeature for one meeting from three parts: a chat controller chosen by the chat
 * socket server name, an optional channel UI controller, and a serial coroutine scope. Each create
 * call builds a fresh file uploader, seeded with roomUUID and a presigned-URL service at
 * apiBaseUrl. That uploader goes to the chat controller and, when one is built, to the channel
 * controller. A new rate limiter from the same call goes only to the chat controller.
 * privateChatPermissions.canSend and canReceive feed the private-chat flags of whichever chat
 * controller is chosen.
 */
package chat

import app.android.PlatformUtilsProvider
import app.api.PresignedUrlApiService
import app.media.SelfParticipant
import app.media.ViewType
import io.evbenor.core.network.models.ParticipantChatPreset
import io.evbenor.core.network.models.PrivateChatPreset
import app.socket.SockratesSocketService
import chat2.ChatFeature
import chat.socketservice.ChatSocketServiceController
import chat.channel.DefaultChatChannelController
import chat.roomnode.RoomNodeChatController
import observability.DyteLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import events.EventEmitter
import socket.RoomNodeSocketService
import socket.SocketIoMessageParser
import listeners.ChatChannelListener

class DyteChatFactory(
    private val selfPeerId: String,
    private val selfUserId: String,
    private val selfDisplayName: String,
    private val selfParticipant: SelfParticipant,
    private val privateChatPermissions: PrivateChatPreset,
    private val chatRepository: ParticipantChatPreset.ChatChannelPreset?,
    private val roomNodeSocket: RoomNodeSocketService,
    private val sockratesSocketService: SockratesSocketService,
    private val apiBaseUrl: String,
    private val platformUtilsProvider: PlatformUtilsProvider,
    private val socketIoMessageResponseParser: SocketIoMessageParser,
    private val meetingType: ViewType,
    private val roomUUID: String,
    private val chatEventSink: EventEmitter<ChatChannelListener>?,
) {

    /**
     * Every call creates a new serial scope. That scope is shared by
     * both controllers and ChatFeature.
     */
    fun create(chatSocketServer: String): ChatFeature {
        // limitedParallelism(1) lets at most one coroutine from this scope run at a time on IO
        // threads, so the controllers' and ChatFeature's work on it never runs concurrently.
        val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))
        val chatFileUploader = DefaultChatFileUploader(
            roomUUID, PresignedUrlApiService(
                baseUrl = apiBaseUrl,
            )
        )
        val messageRateLimiter = MessageRateLimiter()
        // The chat controller is chosen by exact string match on chatSocketServer, which is
        // case-sensitive.
        return ChatFeature(
            chatController = when (chatSocketServer) {
                "socket-service" -> {
                    DyteLogger.info("DyteChat::create::using socket-service-chat")
                    // canSend becomes privateChatAllowed and canReceive becomes peerChatAllowed.
                    // The room-node branch uses the same mapping under different parameter names.
                    ChatSocketServiceController(
                        platformUtilsProvider = platformUtilsProvider,
                        selfParticipant = selfParticipant,
                        privateChatAllowed = privateChatPermissions.canSend,
                        peerChatAllowed = privateChatPermissions.canReceive,
                        socketService = sockratesSocketService,
                        chatFileUploader = chatFileUploader,
                        messageRateLimiter = messageRateLimiter,
                        scope = scope
                    )
                }

                else -> {
                    // Reached for any value other than exactly "socket-service", for example
                    // "Socket-Service". This branch also passes the peer id, display name and
                    // socket.io parser, which the other controller does not take.
                    DyteLogger.info("DyteChat::create::using room-node-chat")
                    RoomNodeChatController(
                        platformProvider = platformUtilsProvider,
                        selfParticipant = selfParticipant,
                        allowSelfputChat = privateChatPermissions.canSend,
                        allowOtherParticipantsPrivateChat = privateChatPermissions.canReceive,
                        roomNodeSocketService = roomNodeSocket,
                        peerId = selfPeerId,
                        displayName = selfDisplayName,
                        socketIoMessageParser = socketIoMessageResponseParser,
                        ioScope = scope,
                        chatFileUploader = chatFileUploader,
                        messageRateLimiter = messageRateLimiter,
                    )
                }
            },
            uiController = when {
                // A channel UI controller is considered only for CHAT views that have a non-null
                // channel preset. Every other case leaves uiController null.
                meetingType == ViewType.CHAT && chatRepository != null -> {
                    // If chatEventSink is null, uiController is null even when the view and preset
                    // conditions hold.
                    chatEventSink?.let {
                        // The same platformUtils object serves as the file provider and as the
                        // time formatter inside ChatMessageMapper.
                        DefaultChatChannelController(
                            selfUserId = selfUserId,
                            chatChannelPermissions = chatRepository,
                            chatFileUploader = chatFileUploader,
                            platformFileProvider = platformUtilsProvider.platformUtils,
                            scope = scope,
                            socketService = sockratesSocketService,
                            chatMessageMapper = ChatMessageMapper(platformUtilsProvider.platformUtils),
                            chatChannelEventEmitter = it
                        )
                    }
                }

                else -> null
            },
            serialScope = scope,
        )
    }
}
