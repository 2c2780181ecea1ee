/*
 * Returns true when a participant's id is equal to the id carried by the WebSocketMeetingPeerUser
 * event passed to the constructor.
 */
package app.controllers

import socket.inbound.WebSocketMeetingPeerUser
import app.media.DyteJoinedMeetingParticipant

private class NameMatchesTokenFilter2 : Function1<DyteJoinedMeetingParticipant, Boolean> {
    private val event: WebSocketMeetingPeerUser

    constructor(event: WebSocketMeetingPeerUser) {
        this.event = event
    }

    override operator fun invoke(it: DyteJoinedMeetingParticipant): Boolean {
        return it.id == event.id
    }
}
