package app.room

import listener.SdpInvalidLine

/**
 * Connection lifecycle of the room, as told by SocketController.
 */
interface RoomController : SdpInvalidLine {
    fun start() {}
    fun stop() {}
    fun pause() {}
    fun resume() {}
    fun rejoin() {}
    fun resetConnected() {}
    fun reconnectFailed() {}
}
