package app.controllers

import app.media.DyteJoinedMeetingParticipant as JoinedMeetingParticipant

private class NameEqualsFilter : Function1<JoinedMeetingParticipant, Boolean> {
    private val name: String

    constructor(name: String) {
        this.name = name
    }

    override operator fun invoke(it: JoinedMeetingParticipant): Boolean {
        // Exact string equality, with no trimming or case folding of the id.
        return it.id == name
    }
}
