package app.controllers

import app.media.DyteJoinedMeetingParticipant as JoinedMeetingParticipant

private class NameEqualsFilterC : Function1<JoinedMeetingParticipant, Boolean> {
    private val name: String

    constructor(name: String) {
        this.name = name
    }

    override operator fun invoke(it: JoinedMeetingParticipant): Boolean {
        // Matches when the participant id equals the name given at construction.
        return it.id == name
    }
}
