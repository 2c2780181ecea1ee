/*
 * Calls remove on the received participant transaction for the participant captured at
 * construction, without committing.
 */
package app.controllers

import hive.ParticipantTransaction
import app.media.DyteJoinedMeetingParticipant

internal class DetachItemAction(
    private val participant: DyteJoinedMeetingParticipant,
) : Function1<ParticipantTransaction, Unit> {

    override operator fun invoke(it: ParticipantTransaction) {
        it.remove(participant)
    }
}
