package app.controllers

import app.media.DyteJoinedMeetingParticipant as JoinedMeetingParticipant

private class NameEqualsFilterB : Function1<JoinedMeetingParticipant, Boolean> {
    private val name: String

    constructor(name: String) {
        this.name = name
    }

    override operator fun invoke(it: JoinedMeetingParticipant): Boolean {
        // Exact, case-sensitive comparison between the participant id and the given name.
        return it.id == name
    }
}
