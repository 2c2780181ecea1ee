/*
 * Saves the participant captured at construction into the received transaction, then commits it,
 * in that order.
 */
package app.controllers

import hive.ParticipantTransaction
import app.media.DyteJoinedMeetingParticipant

internal class SaveItemAction(
    private val participant: DyteJoinedMeetingParticipant,
) : Function1<ParticipantTransaction, Unit> {

    override operator fun invoke(it: ParticipantTransaction) {
        it.save(participant)
        it.commit()
    }
}
