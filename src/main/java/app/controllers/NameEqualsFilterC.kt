/*
 * Tests each participant by comparing its id with the constructor string, and yields false on any
 * mismatch.
 */
package app.controllers

import app.media.DyteJoinedMeetingParticipant

private class NameEqualsFilterC : Function1<DyteJoinedMeetingParticipant, Boolean> {
    private val name: String

    constructor(name: String) {
        this.name = name
    }

    override operator fun invoke(it: DyteJoinedMeetingParticipant): Boolean {
        return it.id == name
    }
}
