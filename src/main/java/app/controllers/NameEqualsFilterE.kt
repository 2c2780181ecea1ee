package app.controllers

import media.JoinedMeetingParticipant

private class NameEqualsFilterE : Function1<JoinedMeetingParticipant, Boolean> {
    private val name: String

    constructor(name: String) {
        this.name = name
    }

    override operator fun invoke(it: JoinedMeetingParticipant): Boolean {
        return it.getParticipantId() == name
    }
}
