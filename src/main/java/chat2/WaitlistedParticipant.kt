package chat2

import app.controllers.ParticipantController
import app.waitlist.WaitlistController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A peer waiting to be let into the meeting. A host lets it in or turns it away through the
 * waitlist controller; both calls return at once.
 */
class WaitlistedParticipant internal constructor(
    id: String,
    name: String,
    picture: String?,
    customParticipantId: String?,
    val isPinned: Boolean,
    val waitlistedAt: String?,
    flags: ParticipantFlags,
    preset: String,
    participantController: ParticipantController,
    private val waitlistController: WaitlistController,
    scope: CoroutineScope,
) : MeetingParticipant(id, id, name, picture, false, customParticipantId, flags, preset, participantController) {
    private val waitlistScope = scope

    fun acceptWaitListedRequest() {
        waitlistScope.launch { waitlistController.acceptRequest(this@WaitlistedParticipant) }
    }

    fun rejectWaitListedRequest() {
        waitlistScope.launch { waitlistController.rejectRequest(this@WaitlistedParticipant) }
    }
}
