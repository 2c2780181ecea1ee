/*
 * Returns true only for a participant whose id is exactly equal to the string supplied at
 * construction.
 */
package app.controllers

import app.media.DyteJoinedMeetingParticipant

private class NameEqualsFilterB : Function1<DyteJoinedMeetingParticipant, Boolean> {
    private val name: String

    constructor(name: String) {
        this.name = name
    }

    override operator fun invoke(it: DyteJoinedMeetingParticipant): Boolean {
        return it.id == name
    }
}
