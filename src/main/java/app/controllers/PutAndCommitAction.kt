/*
 * Saves the captured participant into the received transaction and then commits, so each
 * invocation ends with a commit.
 */
package app.controllers

import hive.ParticipantTransaction
import app.media.DyteJoinedMeetingParticipant

internal class PutAndCommitAction(
    private val participant: DyteJoinedMeetingParticipant,
) : Function1<ParticipantTransaction, Unit> {

    override operator fun invoke(it: ParticipantTransaction) {
        it.save(participant)
        it.commit()
    }
}
