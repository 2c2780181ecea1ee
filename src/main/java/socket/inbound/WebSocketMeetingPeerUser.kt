package socket.inbound

import kotlinx.serialization.Serializable
import socket.SocketEventPayload

/**
 * A peer in the room as the room node sends it (peer-joined push, room state, join-room reply).
 */
@Serializable
data class WebSocketMeetingPeerUser(
    val id: String,
    val userId: String = "",
    val name: String? = null,
    val picture: String? = null,
    val isHost: Boolean = false,
    val customParticipantId: String? = null,
    val flags: ParticipantFlags = ParticipantFlags(),
    val presetInfo: PeerPresetInfo = PeerPresetInfo(),
    val stageStatus: WebSocketStageStatus? = null,
    val permissions: Flags? = null,
    val extra: Extra? = null,
    val audioMuted: Boolean = true,
    val videoEnabled: Boolean = false,
    val joinedRoom: Boolean = false,
    val isPinned: Boolean = false,
) : SocketEventPayload() {

    companion object
}

/** How the room node flags a peer: hidden, or a recorder. */
@Serializable
data class ParticipantFlags(val hiddenParticipant: Boolean = false, val recorder: Boolean = false)

/** The preset a peer joined with. */
@Serializable
data class PeerPresetInfo(val presetName: String? = null, val presetId: String? = null)

/** Media state strings a peer joined with. */
@Serializable
data class Extra(val audioEnabled: String = "", val videoEnabled: String = "")

/** Host-given permissions of a peer. */
@Serializable
data class Flags(val audio: Boolean? = null, val video: Boolean? = null)
