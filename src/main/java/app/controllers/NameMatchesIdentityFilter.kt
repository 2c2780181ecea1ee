package app.controllers

import socket.inbound.WebSocketMeetingPeerUser as WebSocketPeerUpdatedUser
import app.media.DyteJoinedMeetingParticipant as JoinedMeetingParticipant

private class NameMatchesIdentityFilter : Function1<JoinedMeetingParticipant, Boolean> {
    private val event: WebSocketPeerUpdatedUser

    constructor(event: WebSocketPeerUpdatedUser) {
        this.event = event
    }

    override operator fun invoke(it: JoinedMeetingParticipant): Boolean {
        // Compares the participant id with the updated-user event's peer id captured when
        // constructed.
        return it.id == event.peerId
    }
}
