/*
 * Compares each participant's id with the id of the stored WebSocketMeetingPeerUser event, and
 * returns true only when the two strings are equal.
 */
package app.controllers

import socket.inbound.WebSocketMeetingPeerUser
import app.media.DyteJoinedMeetingParticipant

private class NameMatchesIdentityFilter2 : Function1<DyteJoinedMeetingParticipant, Boolean> {
    private val event: WebSocketMeetingPeerUser

    constructor(event: WebSocketMeetingPeerUser) {
        this.event = event
    }

    override operator fun invoke(it: DyteJoinedMeetingParticipant): Boolean {
        return it.id == event.id
    }
}
