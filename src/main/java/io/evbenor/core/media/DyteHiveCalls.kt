package io.evbenor.core.media

import app.controllers.MeetingComponents
import app.controllers.SelfController
import app.media.DyteJoinedMeetingParticipant
import app.media.RoomParticipants
import app.media.SelfParticipant
import app.media.VideoDevice
import app.middleware.MediaUtils as EngineMediaUtils
import app.model.MediaPermissions
import app.controllers.MeetingPermissions
import app.controllers.MeetingDevice
import chat2.MeetingParticipant
import com.shepeliev.webrtckmp.VideoStreamTrack
import listeners.LiveStreamStateListener
import listeners.StreamControlListener
import media.edge.ConsumerCloseRequest
import media.edge.ConsumePeerRequest
import media.edge.ProducerCloseRequest
import media.edge.ProducerCreateRequest
import media2.CreateTransportRequest
import media2.CreateTransportResponse
import media2.ProducerState
import media2.ProducerTrack
import media2.RenegotiateRequest
import media2.SessionDescription

// The wire requests and fields by the names the hive media code uses.

internal fun ProducerCloseRequest(producerId: String, description: SessionDescription?) =
    ProducerCloseRequest(producer_id = producerId, description = description)
internal fun RenegotiateRequest(transportId: String, description: SessionDescription?) =
    RenegotiateRequest(transport_id = transportId, description = description)
internal fun ConsumerCloseRequest(consumerIds: List<String>) = ConsumerCloseRequest(consumer_ids = consumerIds)
internal fun CreateTransportRequest(isSubscriber: Boolean, description: SessionDescription?) =
    CreateTransportRequest(consuming = isSubscriber, description = description)
internal fun ConsumePeerRequest(peerId: String, producerId: String) =
    ConsumePeerRequest(producing_peer_id = peerId, producerId = producerId)
internal fun ProducerCreateRequest(kind: String, pause: Boolean, screenShare: Boolean, description: SessionDescription?, trackId: String) =
    ProducerCreateRequest(kind = kind, paused = pause, screenShare = screenShare, description = description, msid = trackId)

internal val CreateTransportResponse.transportId get() = transport_id
internal val ProducerTrack.trackId get() = track_id
internal val ProducerTrack.streamId get() = stream_id
internal val ProducerState.screenShare get() = screen_share

// The container's parts by the names the hive media code uses.

internal val MeetingComponents.roomData get() = roomParticipants
internal val RoomParticipants.participants get() = getJoinedParticipants()
internal val MeetingComponents.permissions get() = meetingPermissions
internal fun MeetingPermissions.hasDevice(device: MeetingDevice) = isPermissionGranted(device)
internal val MeetingComponents.mediaManager get() = MediaManager(platformUtilsProvider.mediaUtils)

/**
 * The platform media: its engine utilities make the tracks (the track factory); its device
 * selection is the one the tracks are made from. Events are dispatched on the caller's thread.
 */
internal class MediaManager(private val platformMedia: app.android.MediaUtils) {
    val trackFactory get() = platformMedia as EngineMediaUtils
    val eventDispatcher get() = this
    val selectedDevice get() = platformMedia.currentVideoDevice
    fun dispatch(event: () -> Unit) = event()
}

internal fun EngineMediaUtils.selectVideoDevice(deviceId: String?) {
    if (deviceId != null) switchCamera(deviceId)
}
internal fun EngineMediaUtils.createCamTrack() = getOrCreateVideoTrack()
internal fun EngineMediaUtils.createScreenTrack(selfController: SelfController) = getScreenShareStream(selfController)
internal fun EngineMediaUtils.stopScreenCapture() = stopScreenShare()
internal val EngineMediaUtils.videoStream get() = getVideoStream()
internal val EngineMediaUtils.audioStream get() = getAudioStream()
internal var EngineMediaUtils.devices: VideoDevice?
    get() = (this as? app.android.MediaUtils)?.currentVideoDevice
    set(device) {
        if (device != null) selectVideoDevice(device.getId())
    }

// Participant and self members by the names the hive media code uses.

internal fun DyteJoinedMeetingParticipant.setScreenshareTrack(track: VideoStreamTrack?) {
    screenShareTrack = track
}
internal fun DyteJoinedMeetingParticipant.setVideoTrack(track: VideoStreamTrack?) {
    videoTrack = track
}
internal fun MeetingParticipant.setVideoEnabled(enabled: Boolean) {
    isVideoEnabled = enabled
}
internal fun MeetingParticipant.setAudioEnabled(enabled: Boolean) {
    isAudioEnabled = enabled
}
internal fun MeetingParticipant.isAudioEnabled() = isAudioEnabled
internal val MeetingParticipant.hasVideo get() = isVideoEnabled
internal val SelfParticipant.screenshareTrack get() = screenShareTrack
internal val MediaPermissions.isAudioAllowed get() = audioAllowed
internal val MediaPermissions.isVideoAllowed get() = videoAllowed
internal val SelfController.isAudioAllowed get() = isAudioAllowed()
internal val SelfController.isVideoAllowed get() = isVideoAllowed()
internal fun LiveStreamStateListener.onScreenShareStartFailed() = onScreenShareStartFailed("")

// The stream listener's callbacks by the names the hive actions use.

internal fun StreamControlListener.onCancelled(reason: String) = cancel(reason)
internal fun StreamControlListener.onStopped() = stop()
internal fun StreamControlListener.onConsumerClosed() = stop()
internal fun StreamControlListener.onConsumerEnabled(enabled: Boolean) = if (enabled) start() else stop()
internal fun StreamControlListener.setSinkEnabled(enabled: Boolean) = if (enabled) start() else stop()
internal fun StreamControlListener.setTrackEnabled(enabled: Boolean) = if (enabled) start() else stop()
