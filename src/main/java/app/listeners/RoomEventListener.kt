/*
 * Meeting lifecycle callbacks, each with an empty default body, so an implementer overrides only
 * what it handles.
 */
package app.listeners

import app.controllers.RoomStatus
import app.media.ActiveTabType
import listener.SdpInvalidLine
import spotlight.ActiveTab

/**
 * Meeting lifecycle events: init, join, leave, connection and tabs. A room status change reaches the
 * send* member of that status.
 */
interface RoomEventListener : SdpInvalidLine {
    fun sendInitStarted() {}
    fun sendInitCompleted() {}
    fun sendInitFailed(exception: Exception) {}
    fun sendRoomJoinStarted() {}
    fun sendRoomJoinCompleted() {}
    fun sendRoomJoinFailed(exception: Exception) {}
    fun sendRoomLeaveStarted() {}
    fun sendRoomLeaveCompleted() {}
    fun sendConnecting() {}
    fun sendConnected() {}
    fun sendDisconnected() {}
    fun sendConnectionFailed() {}
    fun sendReconnecting() {}
    fun sendReconnected() {}
    fun sendReconnectionFailed() {}
    fun sendMeetingEnded() {}
    fun sendTabEvent(id: String, tabType: ActiveTabType) {}
    fun sendActiveTabUpdate(activeTab: ActiveTab) {}

    /**
     * The when has no else branch, so the compiler checks that it covers every RoomStatus value.
     * sendReconnected and the init, join, leave and tab members are not reached through this
     * mapping and must be called directly.
     */
    fun onRoomStatusChanged(status: RoomStatus) = when (status) {
        RoomStatus.CONNECTING -> sendConnecting()
        RoomStatus.CONNECTED -> sendConnected()
        RoomStatus.DISCONNECTED -> sendDisconnected()
        RoomStatus.CONNECTION_FAILED -> sendConnectionFailed()
        RoomStatus.RECONNECTING -> sendReconnecting()
        RoomStatus.RECONNECTION_FAILED -> sendReconnectionFailed()
        RoomStatus.MEETING_ENDED -> sendMeetingEnded()
    }
}

