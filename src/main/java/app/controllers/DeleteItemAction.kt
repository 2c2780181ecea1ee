package app.controllers

import hive.ParticipantTransaction
import app.media.DyteJoinedMeetingParticipant as JoinedMeetingParticipant

internal class DeleteItemAction(
    private val participant: JoinedMeetingParticipant,
) : Function1<ParticipantTransaction, Unit> {

    override operator fun invoke(it: ParticipantTransaction) {
        // Calls delete only, with no commit or flush following in this action.
        it.delete(participant)
    }
}
