package listeners

import chat.channel.model.ChatChannel
import chat2.ChatMessage
import listener.SdpInvalidLine

/**
 * Chat channel events: a channel created or changed, the channel list, and a message in a channel.
 */
interface ChatChannelListener : SdpInvalidLine {
    fun onChannelCreated(channel: ChatChannel) {}
    fun onChannelUpdated(channel: ChatChannel) {}
    fun onChannelsLoaded(channels: List<ChatChannel>) {}
    fun onMessageSent(channelId: String, message: ChatMessage) {}
}
