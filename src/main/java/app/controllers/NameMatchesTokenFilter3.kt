package app.controllers

import socket.inbound.WebSocketPeerLeftUser
import app.media.DyteJoinedMeetingParticipant as JoinedMeetingParticipant

private class NameMatchesTokenFilter3 : Function1<JoinedMeetingParticipant, Boolean> {
    private val event: WebSocketPeerLeftUser

    constructor(event: WebSocketPeerLeftUser) {
        this.event = event
    }

    override operator fun invoke(it: JoinedMeetingParticipant): Boolean {
        // Matches the participant whose id equals the left-user event's peer id, fixed at
        // construction.
        return it.id == event.id
    }
}
