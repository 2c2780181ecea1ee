package chat2

import chat.channel.ChatChannelController
import chat.BaseController
import dyte.core.MeetingError
import events.EventEmitter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import listeners.ChatEvent

class ChatFeature internal constructor(
    internal val chatController: BaseController,
    val uiController: ChatChannelController?,
    private val serialScope: CoroutineScope,
) : EventEmitter<ChatEvent>() {
    private val defaultScope = MainScope()
    private val chatControllerRef = chatController

    /**
     * An empty peer list is passed on unchanged; the controller decides what it means.
     */
    fun sendFileMessage(filePath: String) = sendFileMessageTo(filePath, listOf())

    /**
     * File and image sends are queued on serialScope and return at once. Text sends run on the
     * caller's thread and return any error.
     */
    fun sendFileMessageTo(filePath: String, peerIds: List<String>) {
        serialScope.launch {
            chatControllerRef.sendFileMessage(filePath, peerIds)
        }
    }

    fun sendImageMessage(imagePath: String) = sendImageMessageTo(imagePath, listOf())

    fun sendImageMessageTo(imagePath: String, peerIds: List<String>) {
        serialScope.launch {
            chatControllerRef.sendImageMessage(imagePath, peerIds)
        }
    }

    @Throws(Exception::class)
    fun sendMessage(message: String): MeetingError? = sendMessageTo(message, listOf())

    @Throws(Exception::class)
    fun sendMessageTo(message: String, peerIds: List<String>): MeetingError? =
        chatControllerRef.sendTextMessage(message, peerIds)
}
