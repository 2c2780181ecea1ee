/*
 * A predicate that is true only when a participant's id equals the stored string exactly, with
 * case counted.
 */
package app.controllers

import app.media.DyteJoinedMeetingParticipant

private class NameEqualsFilterA : Function1<DyteJoinedMeetingParticipant, Boolean> {
    private val name: String

    constructor(name: String) {
        this.name = name
    }

    override operator fun invoke(it: DyteJoinedMeetingParticipant): Boolean {
        return it.id == name
    }
}
