package chat.socketservice

import app.socket.MediaConstants

/**
 * Chat request types of the socket service. Chat codes sit under prefix 1, apart from the room (0),
 * plugin (2) and preset (5) codes. Each message pushed to the room or to peers comes back under the
 * code of its send request.
 */
enum class SocketEventType(id: Int) {
    GET_MESSAGES(0),
    SEND_MESSAGE_TO_ROOM(1),
    SEND_MESSAGE_TO_PEERS(2),
    GET_ALL_CHAT_CHANNELS(3);

    val code: Int = MediaConstants.INSTANCE.packIds(1, id)
}
