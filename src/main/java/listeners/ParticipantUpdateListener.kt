package listeners

import chat2.MeetingParticipant
import listener.SdpInvalidLine

/**
 * Changes of one participant. Each change also reaches onStateChanged, so a view can rebind on any
 * of them.
 */
interface ParticipantUpdateListener : SdpInvalidLine {
    fun onStateChanged() {}
    fun onReconnected() {}

    fun sendAudioToggle(isEnabled: Boolean) = onStateChanged()
    fun sendVideoToggle(isEnabled: Boolean) = onStateChanged()
    fun sendPinned() = onStateChanged()
    fun sendUnpinned() = onStateChanged()
    fun sendScreenShareStarted() = onStateChanged()
    fun sendScreenShareEnded() = onStateChanged()
    fun sendParticipantUpdate(participant: MeetingParticipant) = onStateChanged()
}
