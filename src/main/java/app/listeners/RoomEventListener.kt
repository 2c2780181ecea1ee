package app.listeners

import app.media.ActiveTabType
import listener.SdpInvalidLine
import spotlight.ActiveTab

/**
 * Meeting lifecycle events: init, join, leave, connection and tabs. The onRoom* calls of the event
 * controller reach the send* members.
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

    fun onRoomInitStarted() = sendInitStarted()
    fun onRoomInitCompleted() = sendInitCompleted()
    fun onRoomInitFailed(exception: Exception) = sendInitFailed(exception)
    fun onRoomJoinStarted() = sendRoomJoinStarted()
    fun onRoomJoined() = sendRoomJoinCompleted()
    fun onRoomJoinFailed(exception: Exception) = sendRoomJoinFailed(exception)
    fun onRoomLeaveStarted() = sendRoomLeaveStarted()
    fun onRoomLeft() = sendRoomLeaveCompleted()
    fun onRoomReconnected() = sendReconnected()
}

