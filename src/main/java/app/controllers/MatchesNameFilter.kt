package app.controllers

import app.media.DyteJoinedMeetingParticipant

private class MatchesNameFilter : Function1<DyteJoinedMeetingParticipant, Boolean> {
    private val name: String

    constructor(name: String) {
        this.name = name
    }

    /**
     * True only on exact, case-sensitive equality of the participant id and name.
     */
    override operator fun invoke(it: DyteJoinedMeetingParticipant): Boolean {
        return it.id == name
    }
}
