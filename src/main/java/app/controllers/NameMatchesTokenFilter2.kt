package app.controllers

import socket.inbound.WebSocketMeetingPeerUser as WebSocketPeerJoinedUser
import app.media.DyteJoinedMeetingParticipant as JoinedMeetingParticipant

private class NameMatchesTokenFilter2 : Function1<JoinedMeetingParticipant, Boolean> {
    private val event: WebSocketPeerJoinedUser

    constructor(event: WebSocketPeerJoinedUser) {
        this.event = event
    }

    override operator fun invoke(it: JoinedMeetingParticipant): Boolean {
        // Matches participants whose id equals the joined-user event's peer id, fixed at
        // construction.
        return it.id == event.peerId
    }
}
