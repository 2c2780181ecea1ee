package app.models

import app.controllers.StageStatus as ControllerStageStatus
import socket.inbound.PeerPresetInfo
import socket.inbound.WebSocketMeetingPeerUser
import socket.inbound.WebSocketPeerLeftUser
import socket.inbound.WebSocketPeerMuted
import socket.inbound.WebSocketSelectedPeersModel
import socket.inbound.WebSocketStageStatus

/*
 * The hive controller's names for the room models it hands to the participant controller.
 */
typealias Participant = WebSocketMeetingPeerUser
typealias ParticipantFlags = socket.inbound.ParticipantFlags
typealias PresetInfo = PeerPresetInfo
typealias PeerLeft = WebSocketPeerLeftUser
typealias PeerAudioUpdate = WebSocketPeerMuted
typealias SelectedPeers = WebSocketSelectedPeersModel
typealias StageStatus = ControllerStageStatus

/**
 * A room participant as the socket service reports it on join: no media yet, hidden from the grid
 * unless isVisible.
 */
fun Participant(
    id: String,
    userId: String,
    name: String,
    audioEnabled: Boolean,
    flags: ParticipantFlags,
    isVisible: Boolean,
    presetInfo: PresetInfo,
    stageStatus: StageStatus,
    videoEnabled: Boolean,
): Participant = WebSocketMeetingPeerUser(
    id = id,
    userId = userId,
    name = name,
    flags = flags.copy(hiddenParticipant = flags.hiddenParticipant || !isVisible),
    presetInfo = presetInfo,
    stageStatus = WebSocketStageStatus.valueOf(stageStatus.name),
    audioMuted = !audioEnabled,
    videoEnabled = videoEnabled,
)
