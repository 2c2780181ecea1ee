package app.controllers

import socket.inbound.WebSocketMeetingPeerUser as WebSocketPeerUpdatedUser
import app.media.DyteJoinedMeetingParticipant as JoinedMeetingParticipant

private class NameMatchesIdentityFilter2 : Function1<JoinedMeetingParticipant, Boolean> {
    private val event: WebSocketPeerUpdatedUser

    constructor(event: WebSocketPeerUpdatedUser) {
        this.event = event
    }

    override operator fun invoke(it: JoinedMeetingParticipant): Boolean {
        // True only for the participant whose id equals the update event's peer id.
        return it.id == event.peerId
    }
}
