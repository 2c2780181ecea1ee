/*
 * Sets the transaction's owner to the participant held in the shared reference, which is read when
 * invoked, not when constructed.
 */
package app.controllers

import hive.ParticipantTransaction
import kotlin.jvm.internal.Ref
import app.media.DyteJoinedMeetingParticipant

internal class AssignFieldAction(
    private val ref: Ref.ObjectRef<DyteJoinedMeetingParticipant>,
) : Function1<ParticipantTransaction, Unit> {

    override operator fun invoke(it: ParticipantTransaction) {
        it.setOwner(ref.element)
    }
}
