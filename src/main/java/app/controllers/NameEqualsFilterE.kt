/*
 * Selects participants whose id is identical to the string captured when this filter was built.
 */
package app.controllers

import app.media.DyteJoinedMeetingParticipant

private class NameEqualsFilterE : Function1<DyteJoinedMeetingParticipant, Boolean> {
    private val name: String

    constructor(name: String) {
        this.name = name
    }

    override operator fun invoke(it: DyteJoinedMeetingParticipant): Boolean {
        return it.id == name
    }
}
