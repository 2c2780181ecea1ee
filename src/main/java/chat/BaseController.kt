/*
 * Keeps the chat message list for one participant and checks every outgoing text, file or image
 * send before handing it to a subclass. Incoming history and new messages go into a shared locked
 * store through replaceMessages and addMessage, and listeners always receive the list filtered to
 * what self may see. Each send method checks permissions first (participant permissions for public
 * sends, constructor flags for peer sends), then the rate limiter, then the input itself. Files
 * and images are uploaded through chatFileUploader, and the returned upload id is passed to the
 * abstract hooks. Cooldown emissions from the rate limiter are turned into onRefresh events.
 */
package chat

import app.android.PlatformFile
import app.android.PlatformUtilsProvider
import app.media.SelfParticipant
import app.plugin.ChatMessageSender
import app.util.GraphemeCounter
import app.util.LockedList
import chat2.ChatMessage
import dyte.core.ChatErrorCode
import dyte.core.MeetingError
import dyte.core.Result
import events.EventEmitter
import listeners.ChatListener
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import observability.DyteLogger
import ratelimit.RateLimitConfig

/**
 * Peer text sends are gated by privateChatAllowed, while peer file and image sends are gated by
 * peerChatAllowed. Public sends (empty peerIds) are gated by selfParticipant.permissions.chat
 * instead, so the two flags never affect public messages.
 */
internal abstract class BaseController(
    private val platformUtilsProvider: PlatformUtilsProvider,
    private val selfParticipant: SelfParticipant,
    private val privateChatAllowed: Boolean,
    private val peerChatAllowed: Boolean,
    private val chatFileUploader: ChatFileUploader,
    private val messageRateLimiter: MessageRateLimiter,
    private val scope: CoroutineScope
) : EventEmitter<ChatListener>(), ChatController, ChatMessageSender {

    /**
     * Written only by setChatUuid, which also forwards the same value to chatFileUploader.
     */
    private var chatUuid: String? = null
    /**
     * Upper bound on graphemes in sendTextMessage: a message of exactly 2000 graphemes is
     * accepted, and one of 2001 is rejected with Character_Limit_Exceeded.
     */
    private var characterLimit: Int = 2000
    /**
     * Holds every received message, including private ones not addressed to self; visibility is
     * applied only when reading through getVisibleMessages.
     */
    private val messageStore: LockedList<ChatMessage> = LockedList()

    init {
        // Each cooldown emission triggers onRefresh only while self is in the room; collection
        // lasts as long as scope.
        messageRateLimiter.cooldownFlow
            .onEach {
                // Cooldown ticks that arrive before joining or after leaving the room are dropped
                // rather than queued.
                if (selfParticipant.isRoomJoined()) {
                    emitEvent { it.onRefresh() }
                }
            }
            .launchIn(scope)
    }

    /**
     * Loads the chat history and replaces the stored messages. If loading
     * fails the error is logged and the stored messages are kept.
     */
    override suspend fun loadChatMessages() {
        // replaceMessages runs only if loadMessages returns, so a failed load leaves the previous
        // list and emits no event.
        try {
            val messages = loadMessages()
            replaceMessages(messages)
        } catch (e: Exception) {
            DyteLogger.errorWithException("DyteChat::loadChatMessages::error", e)
        }
    }

    /**
     * Subclass hook that fetches the full history; any exception it throws, IOException or
     * otherwise, is caught in loadChatMessages.
     */
    @Throws(IOException::class)
    protected abstract suspend fun loadMessages(): List<ChatMessage>

    /**
     * Open so subclasses can report a different config; the rate-limit error messages in the send
     * methods read their numbers through this method.
     */
    open fun getRateLimitConfig(): RateLimitConfig {
        return messageRateLimiter.rateLimitConfig
    }

    /**
     * Messages with no target ids are visible to all; a private message only to the peers it
     * targets.
     */
    open fun getVisibleMessages(): List<ChatMessage> =
        messageStore.filterItems { it.targetUserIds.isNullOrEmpty() || selfParticipant.id in it.targetUserIds!! }

    /**
     * pushNewChatMessage receives the message whether or not it targets self; only the list passed
     * to pushChatUpdates is filtered. Both events go out inside one emitEvent call, new message
     * first.
     */
    protected fun addMessage(message: ChatMessage) {
        messageStore.add(message)
        emitEvent {
            it.pushNewChatMessage(message)
            it.pushChatUpdates(getVisibleMessages())
        }
    }

    /**
     * When the new list is empty the store is cleared but no pushChatUpdates event is emitted.
     */
    protected fun replaceMessages(newMessages: List<ChatMessage>) {
        messageStore.clear()
        messageStore.addAll(newMessages)
        if (!messageStore.isEmpty()) {
            emitEvent { it.pushChatUpdates(getVisibleMessages()) }
        }
    }

    protected fun formatTime(time: Long?): String {
        // Message times are in seconds and platform formatting takes milliseconds, e.g. 90 becomes
        // 90000. A null time throws IllegalStateException instead of formatting.
        return platformUtilsProvider.platformUtils.formatTime((time ?: error("Message time is null")) * 1000)
    }

    /**
     * The uploader receives the same id, so later file and image uploads use the room set here.
     */
    override fun setChatUuid(chatUuid: String) {
        this.chatUuid = chatUuid
        chatFileUploader.updateRoomUuid(chatUuid)
    }

    /**
     * Called only after permission, rate-limit, blank and length checks pass, from a coroutine
     * launched on scope.
     */
    protected abstract suspend fun sendTextToPeers(
        message: String,
        peerIds: List<String>,
    ): Result<Unit, MeetingError>

    /**
     * Receives the upload id from chatFileUploader plus the original file name and size; its
     * Result is returned unchanged to the sendFileMessage caller.
     */
    protected abstract suspend fun uploadAndSendFile(
        fileId: String,
        name: String,
        size: Long,
        peerIds: List<String>
    ): Result<Unit, MeetingError>

    /**
     * Receives only the upload id; the mime type was already checked in sendImageMessageInternal.
     */
    protected abstract suspend fun sendImageFile(
        fileId: String,
        peerIds: List<String>
    ): Result<Unit, MeetingError>

    /**
     * Returns null when the message is accepted for sending, not when it is delivered. Checks run
     * in order (permission, rate limit, blank, grapheme length), and the first one that fails
     * decides the returned error.
     */
    open fun sendTextMessage(
        message: String,
        peerIds: List<String>
    ): MeetingError? {
        DyteLogger.debug("DyteChat::sendTextMessage")
        // An empty peerIds list means a public message, so the participant's canSend permission
        // decides.
        if (peerIds.isEmpty() && !selfParticipant.permissions.chat.canSend) {
            DyteLogger.debug("DyteChat::sendMessageToPeers::public_chat_permission_denied")
            return MeetingError(ChatErrorCode.Chat_Not_Supported)
        } else if (peerIds.isNotEmpty() && !privateChatAllowed) {
            DyteLogger.debug("DyteChat::sendMessageToPeers::private_chat_permission_denied")
            return MeetingError(ChatErrorCode.Chat_Not_Supported)
        } else {
            // Any result other than LimitBreached falls through to the else branch and continues
            // to validation.
            when (val rateLimitResult = messageRateLimiter.checkRateLimit()) {
                is MessageRateLimiter.RateLimitResult.LimitBreached -> {
                    val config = getRateLimitConfig()
                    DyteLogger.warn(
                        "DyteChat::sendTextMessage::rate limit reached", mapOf(
                            "MaxMessages" to config.maxMessages.toString(),
                            "Interval" to config.intervalSeconds.toString()
                        )
                    )
                    // The details map carries the seconds until the limit resets, so callers can
                    // retry at the right time; the text message embeds maxMessages and
                    // intervalSeconds.
                    return MeetingError(
                        code = ChatErrorCode.Rate_Limit_Breached.code,
                        message = "Rate limit of ${config.maxMessages} messages per ${config.intervalSeconds} seconds reached.",
                        details = mapOf(
                            "dytechat_seconds_until_reset" to rateLimitResult.secondsUntilReset
                        )
                    )
                }

                else -> {

                    // isBlank also rejects whitespace-only input such as "   ", not just the empty
                    // string.
                    if (message.isBlank()) {
                        return MeetingError(
                            ChatErrorCode.Invalid_Argument,
                            "Message cannot be blank or empty."
                        )
                    }

                    // The limit is checked against the grapheme count, not the raw char count
                    if (GraphemeCounter.run { message.countGraphemes() } > characterLimit) {
                        return MeetingError(
                            ChatErrorCode.Character_Limit_Exceeded,
                            "Message exceeds character limit of $characterLimit characters."
                        )
                    }

                    // The caller has already received null by the time this runs. The Result from
                    // sendTextToPeers is ignored, and exceptions are swallowed.
                    scope.launch {
                        try {
                            sendTextToPeers(message, peerIds)
                        } catch (e: Exception) {
                            // Send failures are not reported to the caller
                        }
                    }
                }
            }
        }
        return null
    }

    override suspend fun sendTextMessageToAll(message: String) {
        // The returned MeetingError is discarded, so callers of this method never see a
        // rejection.
        sendTextMessage(message, emptyList())
    }

    /**
     * Shared upload step for sendFileMessage, called only after its permission and rate-limit
     * checks pass.
     */
    private suspend fun sendFileMessageInternal(file: PlatformFile,
        peerIds: List<String>
    ): Result<Unit, MeetingError> {
        // An exception from uploadFile becomes Upload_Failed carrying the exception message, so
        // this method reports failures through Result instead of throwing.
        val uploadResult = try {
            chatFileUploader.uploadFile(file)
        }catch (e:Exception){
            return Result.Failure(
                MeetingError(ChatErrorCode.Upload_Failed, e.message)
            )
        }

        // Only on Success does the subclass hook run; a Failure returns Upload_Failed with the
        // uploader's message and never calls uploadAndSendFile.
        return when (uploadResult) {
            is ChatFileUploader.UploadResult.Success -> {
                uploadAndSendFile(
                    uploadResult.uploadId,
                    file.name,
                    file.size,
                    peerIds
                )
            }

            is ChatFileUploader.UploadResult.Failure -> {
                DyteLogger.error(
                    "DyteChat::sendFileMessage::failure_upload_file"
                )
                Result.Failure(
                    MeetingError(ChatErrorCode.Upload_Failed, uploadResult.message)
                )
            }
        }
    }

    private suspend fun sendImageMessageInternal(
        file: PlatformFile,
        peerIds: List<String>,
    ): Result<Unit, MeetingError> {
        // The check runs before upload, so unsupported files are never sent to the uploader. It is
        // an exact string match, so "image/gif" and "image/JPEG" are both rejected.
        if (!supportedImageTypes.contains(file.mimeType)) {
            DyteLogger.error(
                "sendImageMessage::image type ${file.mimeType} supported"
            )
            return Result.Failure(
                MeetingError(
                    ChatErrorCode.Invalid_Argument,
                    "Only JPEG and PNG images are supported."
                )
            )
        }

        val uploadResult = try {
            chatFileUploader.uploadFile(file)
        }catch (e:Exception){
            return Result.Failure(
                MeetingError(ChatErrorCode.Upload_Failed, e.message)
            )
        }

        // Success hands only the upload id to sendImageFile; Failure logs the uploader message and
        // returns Upload_Failed.
        return when (uploadResult) {
            is ChatFileUploader.UploadResult.Success -> {

                sendImageFile(uploadResult.uploadId, peerIds)
            }

            is ChatFileUploader.UploadResult.Failure -> {
                DyteLogger.error("DyteChat::sendImageMessage::${uploadResult.message}")
                Result.Failure(
                    MeetingError(
                        ChatErrorCode.Upload_Failed,
                        uploadResult.message
                    )
                )
            }
        }
    }


    /**
     * Unlike sendTextMessage, this suspends through the upload and the subclass send, and reports
     * every outcome as a Result. Checks run in order: share permission or peerChatAllowed, rate
     * limit, file read, then upload.
     */
    open suspend fun sendFileMessage(
        filePath: String,
        peerIds: List<String>
    ): Result<Unit, MeetingError> {
        DyteLogger.debug("DyteChat::sendFileMessage")

        // Public file sends need canShareFiles; peer sends need peerChatAllowed. Both failures
        // return Chat_Files_Not_Supported.
        if (peerIds.isEmpty() && !selfParticipant.permissions.chat.canShareFiles) {
            DyteLogger.debug("DyteChat::sendFileMessageToPeers::chat_permission_denied")
            return Result.Failure(MeetingError(ChatErrorCode.Chat_Files_Not_Supported))
        } else if (peerIds.isNotEmpty() && !peerChatAllowed) {
            DyteLogger.debug("DyteChat::sendFileMessageToPeers::private_chat_permission_denied")
            return Result.Failure(MeetingError(ChatErrorCode.Chat_Files_Not_Supported))
        } else {
            when (val rateLimitResult = messageRateLimiter.checkRateLimit()) {
                is MessageRateLimiter.RateLimitResult.LimitBreached -> {
                    val config = getRateLimitConfig()
                    DyteLogger.warn(
                        message = "DyteChat::sendFileMessage::rate limit reached",
                        props = mapOf(
                            "MaxMessages" to config.maxMessages.toString(),
                            "Interval" to config.intervalSeconds.toString()
                        )
                    )
                    return Result.Failure(
                        MeetingError(
                            code = ChatErrorCode.Rate_Limit_Breached.code,
                            message = "Rate limit of ${config.maxMessages} messages per ${config.intervalSeconds} seconds reached.",
                            details = mapOf(
                                "dytechat_seconds_until_reset" to rateLimitResult.secondsUntilReset
                            )
                        )
                    )
                }

                else -> {
                    // A null from getPlatformFile ends the method through the return inside run,
                    // with Invalid_Argument, before any upload is attempted.
                    val file = platformUtilsProvider.platformUtils.getPlatformFile(filePath) ?: run {
                        DyteLogger.warn("DyteChat::sendFileMessage::chat_read_file_failed")
                        return Result.Failure(
                            MeetingError(
                                ChatErrorCode.Invalid_Argument,
                                "Unable to read file from storage."
                            )
                        )
                    }
                    return sendFileMessageInternal(file, peerIds)
                }
            }
        }
    }

    /**
     * Uses the same permission and rate-limit gates as sendFileMessage; the extra image-only check
     * is the mime type test in sendImageMessageInternal.
     */
    open suspend fun sendImageMessage(
        filePath: String,
        peerIds: List<String>
    ): Result<Unit, MeetingError> {
        DyteLogger.debug("DyteChat::sendImageMessage")
        if (peerIds.isEmpty() && !selfParticipant.permissions.chat.canShareFiles) {
            DyteLogger.debug("DyteChat::sendImageMessageToPeers::permission_denied")
            return Result.Failure(MeetingError(ChatErrorCode.Chat_Files_Not_Supported))
        } else if (peerIds.isNotEmpty() && !peerChatAllowed) {
            DyteLogger.debug("DyteChat::sendImageMessageToPeers::permission_denied")
            return Result.Failure(MeetingError(ChatErrorCode.Chat_Files_Not_Supported))
        } else {

            when (val rateLimitResult = messageRateLimiter.checkRateLimit()) {
                is MessageRateLimiter.RateLimitResult.LimitBreached -> {
                    val config = getRateLimitConfig()
                    DyteLogger.warn(
                        message = "DyteChat::sendImageMessage::rate limit reached",
                        props = mapOf(
                            "MaxMessages" to config.maxMessages.toString(),
                            "Interval" to config.intervalSeconds.toString()
                        )
                    )
                    return Result.Failure(
                        MeetingError(
                            code = ChatErrorCode.Rate_Limit_Breached.code,
                            message = "Rate limit of ${config.maxMessages} messages per ${config.intervalSeconds} seconds reached.",
                            details = mapOf(
                                "dytechat_seconds_until_reset" to rateLimitResult.secondsUntilReset
                            )
                        )
                    )
                }

                else -> {
                    // A path that cannot be read returns Invalid_Argument here, before the mime
                    // type is examined.
                    val file = platformUtilsProvider.platformUtils.getPlatformFile(filePath) ?: run {
                        DyteLogger.error("DyteChat::sendImageMessage::cannot read file")

                        return Result.Failure(
                            MeetingError(
                                ChatErrorCode.Invalid_Argument,
                                "Unable to read image file from storage."
                            )
                        )
                    }

                    return sendImageMessageInternal( file, peerIds)
                }
            }
        }
    }

    companion object {
        /**
         * Exact mime strings accepted by sendImageMessageInternal; any other value, including
         * null, fails the contains check.
         */
        private val supportedImageTypes = listOf("image/jpeg", "image/png")
    }

}
