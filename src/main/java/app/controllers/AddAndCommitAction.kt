/*
 * Puts the held participant into the received participant transaction, then commits it, in that
 * order, on each invocation.
 */
package app.controllers

import hive.ParticipantTransaction
import app.media.DyteJoinedMeetingParticipant

internal class AddAndCommitAction(
    private val participant: DyteJoinedMeetingParticipant,
) : Function1<ParticipantTransaction, Unit> {

    override operator fun invoke(it: ParticipantTransaction) {
        it.put(participant)
        it.commit()
    }
}
