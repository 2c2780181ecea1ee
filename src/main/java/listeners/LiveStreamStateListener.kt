/*
 * Callback interface for the self participant. Every method has an empty body, so an implementer
 * overrides only the events it needs, and calls to the others do nothing.
 */
package listeners

import app.controllers.StageStatus
import app.media.SelfParticipant
import app.media.VideoDevice
import app.media.WaitListStatus
import app.model.Permissions
import listener.SdpInvalidLine

/**
 * Events of the local (self) participant: media, devices, permissions, waiting room, screen share,
 * stage, room messages and removal from the meeting.
 */
interface LiveStreamStateListener : SdpInvalidLine {
    fun onAudioUpdated(isEnabled: Boolean) {}
    fun onVideoUpdated(isEnabled: Boolean) {}
    fun onAudioDevicesUpdated() {}
    fun onVideoDeviceChanged(videoDevice: VideoDevice) {}
    fun onParticipantUpdated(participant: SelfParticipant) {}
    fun onPermissionsUpdated(permission: Permissions) {}
    /**
     * Called when the room is joined while the camera permission is missing; the microphone case
     * has its own callback below.
     */
    fun onMeetingRoomJoinedWithoutCameraPermission() {}
    fun onMeetingRoomJoinedWithoutMicPermission() {}
    fun onWaitListStatusUpdated(waitListStatus: WaitListStatus) {}
    fun onScreenShareStarted() {}
    fun onScreenShareStopped() {}
    fun onScreenShareStartFailed(reason: String) {}
    fun onStageStatusUpdated(stageStatus: StageStatus) {}
    fun onRoomMessage(type: String, payload: Map<String, Any>) {}
    fun onRemovedFromMeeting() {}
}
