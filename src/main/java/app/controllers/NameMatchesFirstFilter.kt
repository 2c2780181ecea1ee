/*
 * Matches participants whose id equals the id of the participant currently held in the shared
 * reference, because the element is read on every call.
 */
package app.controllers

import kotlin.jvm.internal.Ref
import app.media.DyteJoinedMeetingParticipant

private class NameMatchesFirstFilter : Function1<DyteJoinedMeetingParticipant, Boolean> {
    private val ref: Ref.ObjectRef<DyteJoinedMeetingParticipant>

    constructor(ref: Ref.ObjectRef<DyteJoinedMeetingParticipant>) {
        this.ref = ref
    }

    override operator fun invoke(it: DyteJoinedMeetingParticipant): Boolean {
        return it.id == ref.element.id
    }
}
