package app.controllers

import app.media.DyteJoinedMeetingParticipant as JoinedMeetingParticipant

private class NameEqualsFilterD : Function1<JoinedMeetingParticipant, Boolean> {
    private val name: String

    constructor(name: String) {
        this.name = name
    }

    override operator fun invoke(it: JoinedMeetingParticipant): Boolean {
        // Exact equality between the participant id and the stored name, with no normalisation.
        return it.id == name
    }
}
