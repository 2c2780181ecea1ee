/*
 * Callback for a finished room-node join; by default it does nothing.
 */
package app.listeners

import listener.SdpInvalidLine
import ra.JoinRoomModel

/**
 * Room-node join events.
 */
interface RoomNodeEventListener : SdpInvalidLine {
    fun onRoomJoined(room: JoinRoomModel) {}
}
