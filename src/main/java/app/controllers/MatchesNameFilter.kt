package app.controllers

import app.media.DyteJoinedMeetingParticipant as JoinedMeetingParticipant

private class MatchesNameFilter : Function1<JoinedMeetingParticipant, Boolean> {
    private val name: String

    constructor(name: String) {
        this.name = name
    }

    /**
     * True only on exact, case-sensitive equality of the participant id and name.
     */
    override operator fun invoke(it: JoinedMeetingParticipant): Boolean {
        return it.id == name
    }
}
