package app.controllers

import app.media.DyteJoinedMeetingParticipant as JoinedMeetingParticipant

private object HasValueFilter : Function1<JoinedMeetingParticipant, Boolean> {
    override operator fun invoke(it: JoinedMeetingParticipant): Boolean {
        // Keeps participants whose pinned video state is non-null and excludes those where it is
        // null.
        return it.pinnedVideoState != null
    }
}
