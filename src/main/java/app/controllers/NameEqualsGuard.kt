/*
 * Passes only a participant whose id equals the string stored at construction, comparing
 * case-sensitively.
 */
package app.controllers

import app.media.DyteJoinedMeetingParticipant

private class NameEqualsGuard : Function1<DyteJoinedMeetingParticipant, Boolean> {
    private val name: String

    constructor(name: String) {
        this.name = name
    }

    override operator fun invoke(it: DyteJoinedMeetingParticipant): Boolean {
        return it.id == name
    }
}
