package chat.channel.listener

typealias ChatChannelListener = listeners.ChatChannelListener
