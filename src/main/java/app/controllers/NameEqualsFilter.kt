/*
 * Matches a participant whose id equals the string given at construction, using Kotlin structural
 * string equality.
 */
package app.controllers

import app.media.DyteJoinedMeetingParticipant

private class NameEqualsFilter : Function1<DyteJoinedMeetingParticipant, Boolean> {
    private val name: String

    constructor(name: String) {
        this.name = name
    }

    override operator fun invoke(it: DyteJoinedMeetingParticipant): Boolean {
        return it.id == name
    }
}
