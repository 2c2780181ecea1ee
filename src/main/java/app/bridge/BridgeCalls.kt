package app.bridge

import app.media.DyteJoinedMeetingParticipant
import app.media.ActiveTabType
import app.media.RoomParticipants
import app.media.SelfParticipant
import app.media.VideoDevice
import app.media.DyteAudioDevice
import chat2.ChatFeature
import chat2.DytePlugin
import chat2.DytePlugins
import chat2.DytePoll
import chat2.MeetingStage
import chat2.RoomMetaFeature
import chat2.toMap
import dyte.core.DyteMobileClient

// The names under which the bridge reaches the client's modules and their members.
internal val DyteMobileClient.mediaModule get() = selfModule
internal val DyteMobileClient.permissionModule get() = selfModule
internal val DyteMobileClient.storageModule get() = pluginsModule
internal val DyteMobileClient.participantModule get() = metaModule
internal val DyteMobileClient.presetModule get() = participantsModule
internal val DyteMobileClient.deviceModule get() = pollModule

internal fun SelfParticipant.muteAudio() = disableAudio()
internal fun SelfParticipant.unmuteAudio() = enableAudio()
internal fun SelfParticipant.startVideo() = enableVideo()
internal fun SelfParticipant.stopVideo() = disableVideo()
internal fun SelfParticipant.audioDevices() = audioDevices
internal fun SelfParticipant.videoDevices() = videoDevices
internal fun SelfParticipant.selectAudioDevice(device: DyteAudioDevice) = setAudioDevice(device)
internal fun SelfParticipant.selectVideoDevice(device: VideoDevice) = setVideoDevice(device)
internal fun SelfParticipant.selectedAudioDevice(): DyteAudioDevice = audioDevice
internal fun SelfParticipant.selectedVideoDevice(): VideoDevice = videoDevice!!

internal val DytePlugins.activePlugins get() = getActive()
internal val DytePlugins.allPlugins get() = getAll()
internal val DytePlugin.isStaggered get() = isStaggered()

internal val RoomParticipants.pinnedParticipant get() = getPinnedParticipant()
internal val RoomParticipants.joinedParticipants get() = getJoinedParticipants()

// Hiding a shown (pinned) participant unpins it.
internal fun DyteJoinedMeetingParticipant.hide() = unpin()

internal fun RoomMetaFeature.openPluginTab(id: String, tab: ActiveTabType) = setActiveTab(id, tab)
internal val RoomMetaFeature.activeTab get() = tabs

internal fun DytePoll.create2(question: String, options: List<String>, anonymous: Boolean, hideVotes: Boolean) =
    create(question, options, anonymous, hideVotes)

internal fun ChatFeature.sendChatMessage(text: String) = sendMessage(text)

internal fun SelfParticipant.pauseVideo() = disableVideo()
internal fun SelfParticipant.pauseAudio() = disableAudio()
internal fun SelfParticipant.stopVideoStream() = disableVideo()
internal fun SelfParticipant.stopDevices() {
    disableAudio()
    disableVideo()
}
internal val SelfParticipant.audioDeviceId get() = audioDevice.toMap()["id"] as String?
internal fun SelfParticipant.selectAudioDeviceByName(name: String) =
    audioDevices.firstOrNull { it.type.displayName == name }?.let { setAudioDevice(it) }

// Stage requests are the stage's waitlist; a raised hand is such a request.
internal fun MeetingStage.addPeerToStage(peerId: String) = grantAccess(peerId)
internal fun MeetingStage.removePeerFromStage(peerId: String) = kick(peerId)
internal fun MeetingStage.removeFromWaitlist(peerId: String) = denyAccess(peerId)
internal fun MeetingStage.clearWaitlist() = denyAccessAll()
internal fun MeetingStage.lowerHands() = denyAccessAll()
internal fun MeetingStage.resetHandRaise() = cancelRequestAccess()
internal fun MeetingStage.removeAllPeers() = kickAll()
internal fun MeetingStage.clearPeers() = kickAll()
// Self's peer state on the stage goes back to off stage.
internal fun MeetingStage.resetPeerState() = leave()

internal fun SelfParticipant.refreshDevices() = selfController.refreshDevices()
internal val SelfParticipant.audioState get() = mapOf("state" to if (isAudioEnabled) "enabled" else "disabled")
internal val SelfParticipant.audioStatus get() = if (hasMicrophonePermission()) "granted" else "denied"

internal val ChatFeature.chatMessages: Map<String, Any?>
    get() = mapOf("messages" to chatController.getVisibleMessages().map { toMap(it) })
// A file message made from text: written to path, then sent to the room. deleteFile removes the file.
internal fun ChatFeature.createFile(path: String, text: String) = java.io.File(path).writeText(text).also { sendFileMessage(path) }
internal fun ChatFeature.deleteFile(path: String) = java.io.File(path).delete()
