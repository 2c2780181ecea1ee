package app.controllers

import app.media.DyteJoinedMeetingParticipant as JoinedMeetingParticipant

private class NameMatchesItemFilter : Function1<JoinedMeetingParticipant, Boolean> {
    private val item: JoinedMeetingParticipant

    constructor(participant: JoinedMeetingParticipant) {
        item = participant
    }

    override operator fun invoke(it: JoinedMeetingParticipant): Boolean {
        // Matches by id, so the item itself and any instance with the same id pass.
        return it.id == item.id
    }
}
