package app.controllers

import app.media.DyteJoinedMeetingParticipant as JoinedMeetingParticipant

private class SameNameAsItemFilter : Function1<JoinedMeetingParticipant, Boolean> {
    private val item: JoinedMeetingParticipant

    constructor(participant: JoinedMeetingParticipant) {
        item = participant
    }

    override operator fun invoke(it: JoinedMeetingParticipant): Boolean {
        // Compares ids, not references, so another instance with the same id matches.
        return it.id == item.id
    }
}
