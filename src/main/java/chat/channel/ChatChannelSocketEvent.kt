package chat.channel

import app.socket.MediaConstants

/**
 * Chat channel notifications of the socket service, after the chat request codes under prefix 1.
 */
enum class ChatChannelSocketEvent(id: Int) {
    CREATE_CHAT_CHANNEL(4),
    UPDATE_CHAT_CHANNEL(5);

    val code: Int = MediaConstants.INSTANCE.packIds(1, id)
}
