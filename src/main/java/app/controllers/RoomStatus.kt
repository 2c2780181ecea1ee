package app.controllers

/**
 * Connection status of the room, as the room listeners are told it.
 */
enum class RoomStatus {
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    CONNECTION_FAILED,
    RECONNECTING,
    RECONNECTION_FAILED,
    MEETING_ENDED
}
