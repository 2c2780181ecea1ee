package socket.inbound

import app.controllers.ParticipantController
import app.controllers.StageStatus
import app.media.DyteJoinedMeetingParticipant
import app.media.SelfParticipant
import chat2.ParticipantFlags
import host.HostController

/**
 * Builds the joined participant for [peer], with its audio, video and stage state; host actions on
 * it are gated by the permissions of [self].
 */
fun WebSocketMeetingPeerUser.Companion.toJoinedParticipant(
    peer: WebSocketMeetingPeerUser,
    self: SelfParticipant,
    participantController: ParticipantController,
    hostController: HostController,
): DyteJoinedMeetingParticipant {
    val participant = DyteJoinedMeetingParticipant(
        peer.id, peer.userId, peer.name ?: "", peer.picture, peer.isHost, peer.customParticipantId,
        ParticipantFlags(peer.flags.recorder, peer.flags.hiddenParticipant, false),
        peer.presetInfo.presetName ?: "", participantController, hostController, self.permissions2,
    )
    participant.stageStatusValue = StageStatus.fromStageStatus(peer.stageStatus)
    participant.isAudioEnabled = !peer.audioMuted
    participant.isVideoEnabled = peer.videoEnabled
    return participant
}
