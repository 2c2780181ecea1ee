/*
 * A predicate that is true for a participant whose id equals the id of the WebSocketPeerLeftUser
 * event stored at construction.
 */
package app.controllers

import socket.inbound.WebSocketPeerLeftUser
import app.media.DyteJoinedMeetingParticipant

private class NameMatchesTokenFilter : Function1<DyteJoinedMeetingParticipant, Boolean> {
    private val event: WebSocketPeerLeftUser

    constructor(event: WebSocketPeerLeftUser) {
        this.event = event
    }

    override operator fun invoke(it: DyteJoinedMeetingParticipant): Boolean {
        return it.id == event.id
    }
}
