package listeners

import chat2.MeetingParticipant
import listener.SdpInvalidLine

/**
 * Waiting-room events. A request added is a peer that joined the waiting room; removed, one that was
 * let in; evicted, one that left it; rejected, one that was turned away.
 */
interface ParticipantListener : SdpInvalidLine {
    fun onWaitListParticipantJoined(participant: MeetingParticipant) {}
    fun onWaitListParticipantAccepted(participant: MeetingParticipant) {}
    fun onWaitListParticipantClosed(participant: MeetingParticipant) {}
    fun onWaitListParticipantRejected(participant: MeetingParticipant) {}

    fun onRequestAdded(participant: MeetingParticipant) = onWaitListParticipantJoined(participant)
    fun onRequestRemoved(participant: MeetingParticipant) = onWaitListParticipantAccepted(participant)
    fun onRequestEvicted(participant: MeetingParticipant) = onWaitListParticipantClosed(participant)
    fun onRequestRejected(participant: MeetingParticipant) = onWaitListParticipantRejected(participant)
}
