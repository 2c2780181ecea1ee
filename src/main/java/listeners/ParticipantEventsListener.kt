/*
 * Callback interface for changes across all participants of the room; each method has an empty
 * default, so implementers override only what they use. Audio and video updates take a
 * MeetingParticipant, while join, leave, pin, screen-share and speaker events take a
 * DyteJoinedMeetingParticipant.
 */
package listeners

import app.media.DyteJoinedMeetingParticipant
import app.media.ParticipantInfo
import app.media.RoomParticipants
import chat2.MeetingParticipant
import listener.SdpInvalidLine

/**
 * Room-wide participant events.
 */
interface ParticipantEventsListener : SdpInvalidLine {
    fun sendAudioUpdate(audioEnabled: Boolean, participant: MeetingParticipant) {}
    fun sendVideoUpdate(videoEnabled: Boolean, participant: MeetingParticipant) {}
    fun sendParticipantJoin(participant: DyteJoinedMeetingParticipant) {}
    fun sendParticipantLeave(participant: DyteJoinedMeetingParticipant) {}
    fun sendParticipantPinned(participant: DyteJoinedMeetingParticipant) {}
    fun sendParticipantUnpinned(participant: DyteJoinedMeetingParticipant) {}
    fun sendScreenShareStarted(participant: DyteJoinedMeetingParticipant) {}
    fun sendScreenShareEnded(participant: DyteJoinedMeetingParticipant) {}
    fun sendScreenSharesUpdated() {}
    fun sendParticipantsUpdate(participants: RoomParticipants) {}
    /**
     * Called when no one is the active speaker; otherwise sendActiveSpeakerChanged carries the
     * speaker.
     */
    fun sendNoActiveSpeaker() {}
    fun sendActiveSpeakerChanged(participant: DyteJoinedMeetingParticipant) {}
    fun sendActiveParticipantsChanged(active: List<DyteJoinedMeetingParticipant>) {}
    fun sendAllParticipantsUpdated(allParticipants: List<ParticipantInfo>) {}
    fun onParticipantsRefreshed() {}
}
