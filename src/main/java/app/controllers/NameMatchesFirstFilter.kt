package app.controllers

import kotlin.jvm.internal.Ref
import app.media.DyteJoinedMeetingParticipant as JoinedMeetingParticipant

private class NameMatchesFirstFilter : Function1<JoinedMeetingParticipant, Boolean> {
    private val ref: Ref.ObjectRef<JoinedMeetingParticipant>

    constructor(ref: Ref.ObjectRef<JoinedMeetingParticipant>) {
        this.ref = ref
    }

    /**
     * Reads ref.element on each call, so matching follows whichever participant the ref currently
     * holds.
     */
    override operator fun invoke(it: JoinedMeetingParticipant): Boolean {
        return it.id == ref.element.id
    }
}
