/*
 * A predicate that is true when a participant's id equals the id of the WebSocketMeetingPeerUser
 * event given at construction; any other id yields false.
 */
package app.controllers

import socket.inbound.WebSocketMeetingPeerUser
import app.media.DyteJoinedMeetingParticipant

private class NameMatchesIdentityFilter : Function1<DyteJoinedMeetingParticipant, Boolean> {
    private val event: WebSocketMeetingPeerUser

    constructor(event: WebSocketMeetingPeerUser) {
        this.event = event
    }

    override operator fun invoke(it: DyteJoinedMeetingParticipant): Boolean {
        return it.id == event.id
    }
}
