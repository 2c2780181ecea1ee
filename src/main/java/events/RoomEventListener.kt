/*
 * Declares room lifecycle callbacks with empty default bodies, so an implementer overrides only
 * the events it cares about.
 */
package events

import listener.SdpInvalidLine
import ra.JoinRoomModel

interface RoomEventListener : SdpInvalidLine {
    fun onWebSocketJoinRoom(webSocketJoinRoomModel: JoinRoomModel) {}
    fun onConnected() {}
    fun onDisconnected() {}
    fun onReconnecting() {}
    fun onReconnected() {}
    fun onError() {}
    fun onRoomEnded() {}
    fun onRetry() {}
    fun onDestroy() {}
    fun onWaitlistEntryRejected() {}
}
