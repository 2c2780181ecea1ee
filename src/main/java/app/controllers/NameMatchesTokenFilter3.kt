/*
 * Selects the participant whose id equals the id of the WebSocketPeerLeftUser event kept from
 * construction; all others give false.
 */
package app.controllers

import socket.inbound.WebSocketPeerLeftUser
import app.media.DyteJoinedMeetingParticipant

private class NameMatchesTokenFilter3 : Function1<DyteJoinedMeetingParticipant, Boolean> {
    private val event: WebSocketPeerLeftUser

    constructor(event: WebSocketPeerLeftUser) {
        this.event = event
    }

    override operator fun invoke(it: DyteJoinedMeetingParticipant): Boolean {
        return it.id == event.id
    }
}
