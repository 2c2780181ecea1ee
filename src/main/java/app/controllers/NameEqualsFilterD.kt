/*
 * A predicate over participants that is true when the id equals the stored string, character for
 * character.
 */
package app.controllers

import app.media.DyteJoinedMeetingParticipant

private class NameEqualsFilterD : Function1<DyteJoinedMeetingParticipant, Boolean> {
    private val name: String

    constructor(name: String) {
        this.name = name
    }

    override operator fun invoke(it: DyteJoinedMeetingParticipant): Boolean {
        return it.id == name
    }
}
