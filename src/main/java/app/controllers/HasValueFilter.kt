/*
 * True for a participant whose pinnedVideoState is non-null, and false when it is null.
 */
package app.controllers

import app.media.DyteJoinedMeetingParticipant

private object HasValueFilter : Function1<DyteJoinedMeetingParticipant, Boolean> {
    override operator fun invoke(it: DyteJoinedMeetingParticipant): Boolean {
        return it.pinnedVideoState != null
    }
}
