package listeners

import app.media.DyteJoinedMeetingParticipant
import app.media.ParticipantInfo
import app.media.RoomParticipants
import chat2.MeetingParticipant
import listener.SdpInvalidLine

/**
 * Room-wide participant events. The on* calls of the participant controllers reach the send*
 * members.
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
    fun sendNoActiveSpeaker() {}
    fun sendActiveSpeakerChanged(participant: DyteJoinedMeetingParticipant) {}
    fun sendActiveParticipantsChanged(active: List<DyteJoinedMeetingParticipant>) {}
    fun sendAllParticipantsUpdated(allParticipants: List<ParticipantInfo>) {}
    fun onParticipantsRefreshed() {}

    fun onAudioUpdate(audioEnabled: Boolean, participant: MeetingParticipant) = sendAudioUpdate(audioEnabled, participant)
    fun onVideoUpdate(videoEnabled: Boolean, participant: MeetingParticipant) = sendVideoUpdate(videoEnabled, participant)
    fun onParticipantJoin(participant: DyteJoinedMeetingParticipant) = sendParticipantJoin(participant)
    fun onParticipantLeave(participant: DyteJoinedMeetingParticipant) = sendParticipantLeave(participant)
    fun onParticipantPinned(participant: DyteJoinedMeetingParticipant) = sendParticipantPinned(participant)
    fun onParticipantUnpinned(participant: DyteJoinedMeetingParticipant) = sendParticipantUnpinned(participant)
    fun onScreenShareStarted(participant: DyteJoinedMeetingParticipant) {
        sendScreenShareStarted(participant)
        sendScreenSharesUpdated()
    }
    fun onScreenShareEnded(participant: DyteJoinedMeetingParticipant) {
        sendScreenShareEnded(participant)
        sendScreenSharesUpdated()
    }
    fun onUpdate(participants: RoomParticipants) = sendParticipantsUpdate(participants)
    fun onParticipants(participants: RoomParticipants) = sendParticipantsUpdate(participants)
    fun onNoActiveSpeaker() = sendNoActiveSpeaker()
    fun onActiveSpeakerChanged(participant: DyteJoinedMeetingParticipant) = sendActiveSpeakerChanged(participant)
    fun onActiveParticipantsChanged(active: List<DyteJoinedMeetingParticipant>) = sendActiveParticipantsChanged(active)
    fun onAllParticipantsUpdated(allParticipants: List<ParticipantInfo>) = sendAllParticipantsUpdated(allParticipants)
}
