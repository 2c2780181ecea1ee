/*
 * Matches participants whose id equals the id of the participant passed at construction, so that
 * participant matches itself too.
 */
package app.controllers

import app.media.DyteJoinedMeetingParticipant

private class SameNameAsItemFilter : Function1<DyteJoinedMeetingParticipant, Boolean> {
    private val item: DyteJoinedMeetingParticipant

    constructor(participant: DyteJoinedMeetingParticipant) {
        item = participant
    }

    override operator fun invoke(it: DyteJoinedMeetingParticipant): Boolean {
        return it.id == item.id
    }
}
