package listeners

import chat2.ChatMessage
import listener.SdpInvalidLine

/**
 * Chat events: a new message, the visible message list after a change, and the end of a rate-limit
 * cooldown.
 */
interface ChatListener : SdpInvalidLine {
    fun pushNewChatMessage(message: ChatMessage) {}
    fun pushChatUpdates(messages: List<ChatMessage>) {}
    fun onRefresh() {}
}
