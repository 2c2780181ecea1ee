/*
 * Calls delete on the received participant transaction with the participant captured at
 * construction, and does not commit afterwards.
 */
package app.controllers

import hive.ParticipantTransaction
import app.media.DyteJoinedMeetingParticipant

internal class DeleteItemAction(
    private val participant: DyteJoinedMeetingParticipant,
) : Function1<ParticipantTransaction, Unit> {

    override operator fun invoke(it: ParticipantTransaction) {
        it.delete(participant)
    }
}
