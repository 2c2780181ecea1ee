package app.controllers

import app.media.SelfParticipant

/**
 * Internal events of the join flow, emitted on the container's eventEmitter.
 */
sealed class CoreEvent {
    class OnSelfJoined(val self: SelfParticipant) : CoreEvent()
    object OnRoomJoinStarted : CoreEvent()
    object OnRoomJoined : CoreEvent()
    class OnRoomJoinFailed(val exception: Exception) : CoreEvent()
    object OnRemovedFromMeeting : CoreEvent()
}
