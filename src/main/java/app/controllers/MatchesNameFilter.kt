package app.controllers

import app.media.DyteJoinedMeetingParticipant

private class MatchesNameFilter : Function1<DyteJoinedMeetingParticipant, Boolean> {
    private val name: String

    constructor(name: String) {
        this.name = name
    }

    /**
     * True only on exact, case-sensitive equality of the participant name and the given name.
     */
    override operator fun invoke(it: DyteJoinedMeetingParticipant): Boolean {
        return it.name == name
    }
}
