/*
 * Matches participants whose id equals the id of the participant captured at construction, so that
 * participant itself also matches.
 */
package app.controllers

import app.media.DyteJoinedMeetingParticipant

private class NameMatchesItemFilter : Function1<DyteJoinedMeetingParticipant, Boolean> {
    private val item: DyteJoinedMeetingParticipant

    constructor(participant: DyteJoinedMeetingParticipant) {
        item = participant
    }

    override operator fun invoke(it: DyteJoinedMeetingParticipant): Boolean {
        return it.id == item.id
    }
}
