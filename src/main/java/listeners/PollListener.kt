package listeners

import chat2.DytePollMessage
import listener.SdpInvalidLine

/**
 * Poll events: a new poll, and the full poll list after any change.
 */
interface PollListener : SdpInvalidLine {
    fun sendNewPoll(poll: DytePollMessage) {}
    fun sendPollUpdates(pollMessages: List<DytePollMessage>) {}
}
