/*
 * A stateless singleton that maps a participant to the value of its id property.
 */
package app.controllers

import app.media.DyteJoinedMeetingParticipant

private object GetNameMapper : Function1<DyteJoinedMeetingParticipant, String> {
    override operator fun invoke(it: DyteJoinedMeetingParticipant): String {
        return it.id
    }
}
