/*
 * Wraps a chat controller in both directions: chat events from the controller are re-emitted to
 * this feature's own listeners, and send calls are passed back to the controller. File and image
 * sends are launched on the serial scope and return at once, with no result for the caller. Text
 * sends run on the calling thread and return the controller's error value.
 */
package chat2

import chat.channel.ChatChannelController
import chat.BaseController
import dyte.core.MeetingError
import events.EventEmitter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import listeners.ChatListener

class ChatFeature internal constructor(
    internal val chatController: BaseController,
    val uiController: ChatChannelController?,
    private val serialScope: CoroutineScope,
) : EventEmitter<ChatListener>() {
    private val defaultScope = MainScope()
    private val chatControllerRef = chatController

    // The controller's chat events reach the listeners added to this feature.
    init {
        // Registered once at construction, so each feature instance adds its own listener to the
        // controller.
        chatController.addListener(object : ChatListener {
            override fun pushNewChatMessage(message: ChatMessage) = emitEvent { it.pushNewChatMessage(message) }
            override fun pushChatUpdates(messages: List<ChatMessage>) = emitEvent { it.pushChatUpdates(messages) }
            override fun onRefresh() = emitEvent { it.onRefresh() }
        })
    }

    /**
     * Delegates with an empty peer list.
     */
    fun sendFileMessage(filePath: String) = sendFileMessageTo(filePath, listOf())

    fun sendFileMessageTo(filePath: String, peerIds: List<String>) {
        // Fire-and-forget: any outcome stays inside the coroutine.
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
