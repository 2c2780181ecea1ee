/*
 * Calls remove on the received transaction with the participant held since construction; no commit
 * follows.
 */
package app.controllers

import hive.ParticipantTransaction
import app.media.DyteJoinedMeetingParticipant

internal class RemoveItemAction(
    private val participant: DyteJoinedMeetingParticipant,
) : Function1<ParticipantTransaction, Unit> {

    override operator fun invoke(it: ParticipantTransaction) {
        it.remove(participant)
    }
}
