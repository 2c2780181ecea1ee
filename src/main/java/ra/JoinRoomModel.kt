package ra

import app.controllers.StageStatus
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import socket.SocketEventPayload
import socket.inbound.WebSocketMeetingPeerUser
import socket.inbound.WebSocketWaitlistPeerAdded

/**
 * join-room reply: who is in the room (with each one's stage status, so who asks to join the
 * stage), who waits to be let in, the pinned peer. The socket service fills participants,
 * stageStatus and recording instead.
 */
@Serializable
data class JoinRoomModel(
    val peers: List<WebSocketMeetingPeerUser> = emptyList(),
    val waitingPeers: List<WebSocketWaitlistPeerAdded> = emptyList(),
    val pinnedPeerId: String? = null,
    @Transient val participants: List<WebSocketMeetingPeerUser> = emptyList(),
    @Transient val stageStatus: StageStatus = StageStatus.OFF_STAGE,
    @Transient val recording: Boolean = false,
) : SocketEventPayload()
