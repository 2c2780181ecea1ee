package app.controllers

import app.media.DyteJoinedMeetingParticipant as JoinedMeetingParticipant

private class NameEqualsFilterA : Function1<JoinedMeetingParticipant, Boolean> {
    private val name: String

    constructor(name: String) {
        this.name = name
    }

    override operator fun invoke(it: JoinedMeetingParticipant): Boolean {
        // True only when the participant id exactly equals the stored name.
        return it.id == name
    }
}
