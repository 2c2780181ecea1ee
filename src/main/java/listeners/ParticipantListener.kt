package listeners

import chat2.MeetingParticipant
import listener.SdpInvalidLine

/**
 * Waiting-room events: a peer that joined the waiting room, one that was let in (accepted), one
 * that left it (closed) and one that was turned away (rejected).
 */
interface ParticipantListener : SdpInvalidLine {
    fun onWaitListParticipantJoined(participant: MeetingParticipant) {}
    fun onWaitListParticipantAccepted(participant: MeetingParticipant) {}
    fun onWaitListParticipantClosed(participant: MeetingParticipant) {}
    fun onWaitListParticipantRejected(participant: MeetingParticipant) {}
}
