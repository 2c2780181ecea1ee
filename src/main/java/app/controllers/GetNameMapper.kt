package app.controllers

import app.media.DyteJoinedMeetingParticipant as JoinedMeetingParticipant

private object GetNameMapper : Function1<JoinedMeetingParticipant, String> {
    override operator fun invoke(it: JoinedMeetingParticipant): String {
        // Stateless mapper that returns only the participant id and no other fields.
        return it.id
    }
}
