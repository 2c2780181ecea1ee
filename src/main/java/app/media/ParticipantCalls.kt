package app.media

import app.controllers.GridInfo
import app.controllers.ParticipantController
import app.controllers.SelfController
import app.controllers.StageStatus
import app.model.ParticipantInfo
import app.model.PresetInfo
import app.util.LockedList
import app.util.SynchronizedList
import app.waitlist.WaitlistController
import chat2.MeetingParticipant
import host.HostController

// Controller, preset and stage members in the call form the participant classes use.
internal suspend fun HostController.kick(peerId: String) = kickPeer(peerId)
internal suspend fun HostController.pin(peerId: String) = pinPeer(peerId)
internal suspend fun HostController.unpin() = unpinPeer()
internal suspend fun HostController.disableAudio(peerId: String) = muteAudio(peerId)
internal suspend fun HostController.disableVideo(peerId: String) = muteVideo(peerId)
internal suspend fun HostController.disableAllAudio(allowUnMute: Boolean) = muteAllAudio(allowUnMute)
internal suspend fun HostController.disableAllVideo() = muteAllVideo()

internal fun ParticipantController.getActiveParticipants() = activeParticipants
internal fun ParticipantController.getJoinedParticipants() = joinedParticipants
internal fun ParticipantController.getActiveSpeakerId() = getActiveSpeaker()
internal fun ParticipantController.getParticipantList() = getScreenShareParticipants()
internal fun <T> SynchronizedList<T>.getParticipants() = getItems()
internal fun <T> LockedList<T>.getParticipants() = snapshot()
internal fun WaitlistController.getWaitlist() = waitlist.toList()
internal val GridInfo.grid: Map<String, Any> get() = toMap()

internal fun ParticipantInfo.getPresetInfo() = presetInfo
internal fun PresetInfo.getRoomConfig() = gridInfo
internal fun SelfController.getSelfPeer() = selfParticipant
internal fun MeetingParticipant.getStageStatus() = stageStatus
internal val StageStatus.Companion.ACCEPTED: StageStatus get() = StageStatus.ACCEPTED_TO_JOIN_STAGE
