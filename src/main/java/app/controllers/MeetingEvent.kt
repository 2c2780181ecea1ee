/*
 * Lists every event that EventController can fan out as a closed sealed hierarchy. Events with no
 * payload are singleton objects. The others are classes that carry an exception, a RoomStatus,
 * self, a room-data map, screen-share participants or plugins. Because the hierarchy is sealed, a
 * `when` that covers every subclass needs no else branch.
 */
package app.controllers

import app.media.DyteJoinedMeetingParticipant
import app.media.SelfParticipant

/**
 * Events of the meeting that EventController fans out to the room, live stream and data
 * listeners.
 */
sealed class MeetingEvent {
    /**
     * Objects are single instances, so listeners match them by identity or with `is`, while
     * payload events must be matched with `is`.
     */
    object RoomInitStarted : MeetingEvent()
    object RoomInitCompleted : MeetingEvent()
    class RoomInitFailed(val exception: Exception) : MeetingEvent()
    object RoomJoinStarted : MeetingEvent()
    object RoomJoined : MeetingEvent()
    class RoomJoinFailed(val exception: Exception) : MeetingEvent()
    object RoomLeaveStarted : MeetingEvent()
    object RoomLeft : MeetingEvent()
    object RoomReconnected : MeetingEvent()
    class RoomStatusChanged(val status: RoomStatus) : MeetingEvent()
    object LiveStreamStarting : MeetingEvent()
    object LiveStreamStarted : MeetingEvent()
    object LiveStreamEnding : MeetingEvent()
    object LiveStreamEnded : MeetingEvent()
    object LiveStreamErrored : MeetingEvent()
    class LiveStreamUpdated(val data: Int) : MeetingEvent()
    object MetaUpdated : MeetingEvent()
    class RoomDataUpdated(val data: Map<String, Any?>) : MeetingEvent()
    class SelfUpdated(val self: SelfParticipant) : MeetingEvent()
    object ParticipantsRefreshed : MeetingEvent()
    class ScreenSharesUpdated(val screenShares: List<DyteJoinedMeetingParticipant>) : MeetingEvent()
    class ActivePluginsUpdated(val plugins: List<chat2.DytePlugin>) : MeetingEvent()
}
