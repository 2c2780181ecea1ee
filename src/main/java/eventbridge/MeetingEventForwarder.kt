/*
 * Forwards self-participant and meeting callbacks to an EventSink as named messages. Each handler
 * calls the inherited listener method, resets the one ArgsBuilder shared by all handlers, sets an
 * event name and, when the callback carries data, an argument map, then builds and dispatches.
 * Objects are turned into maps with toMap() and enums into strings, so the sink receives only
 * names, booleans, strings and maps. Because the builder is reused, each message must be built
 * before another handler clears it.
 */
package eventbridge

import app.bridge.ArgsBuilder
import app.bridge.EventSink
import app.bridge.DyteMeetingBridge
import listeners.LiveStreamStateListener
import app.media.SelfParticipant
import app.media.VideoDevice
import app.media.WaitListStatus
import app.model.Permissions
import app.controllers.StageStatus

internal class MeetingEventForwarder(
    private val sink: EventSink,
    client: DyteMeetingBridge
) : LiveStreamStateListener {

    private val client = client
    /**
     * Shared by every handler, so each handler calls clear() before setting a new name or
     * arguments.
     */
    private val builder = ArgsBuilder()
    override fun onAudioDevicesUpdated() {
        super.onAudioDevicesUpdated()
        builder.clear()
            .setName("onAudioDevicesUpdated")
        sink.dispatch(builder.build())
    }

    override fun onAudioUpdated(isEnabled: Boolean) {
        super.onAudioUpdated(isEnabled)
        // The dispatched name is onAudioUpdate, without the trailing d, so it does not match the
        // method name; the value goes under the key audioEnabled.
        builder.clear()
            .setName("onAudioUpdate")
            .setArgs(mapOf("audioEnabled" to isEnabled))
        sink.dispatch(builder.build())
    }

    override fun onMeetingRoomJoinedWithoutCameraPermission() {
        super.onMeetingRoomJoinedWithoutCameraPermission()
        builder.clear()
            .setName("onMeetingRoomJoinedWithoutCameraPermission")
        sink.dispatch(builder.build())
    }

    override fun onMeetingRoomJoinedWithoutMicPermission() {
        super.onMeetingRoomJoinedWithoutMicPermission()
        builder.clear()
            .setName("onMeetingRoomJoinedWithoutMicPermission")
        sink.dispatch(builder.build())
    }

    override fun onParticipantUpdated(participant: SelfParticipant) {
        super.onParticipantUpdated(participant)
        // The whole participant map is sent under participant, and its selfPermissions entry is
        // sent a second time at top level; if the map has no such key, that value is null.
        var otherElements = participant.toMap()
        var permissionsState = participant.toMap()["selfPermissions"]
        builder.clear()
            .setName("onUpdate")
            .setArgs(mapOf("participant" to otherElements, "selfPermissions" to permissionsState))
        sink.dispatch(builder.build())
    }

    override fun onPermissionsUpdated(permission: Permissions) {
        // Unlike the other handlers, this one does not call the inherited method before
        // dispatching.
        builder.clear()
            .setName("onPermissionsUpdated")
            .setArgs(mapOf("permissions" to permission.toMap()))
        sink.dispatch(builder.build())
    }

    override fun onVideoDeviceChanged(videoDevice: VideoDevice) {
        super.onVideoDeviceChanged(videoDevice)
        builder.clear()
            .setName("onVideoDeviceChanged")
            .setArgs(mapOf("videoDevice" to videoDevice.toMap()))
        sink.dispatch(builder.build())
    }

    override fun onVideoUpdated(isEnabled: Boolean) {
        super.onVideoUpdated(isEnabled)
        builder.clear()
            .setName("onVideoUpdate")
            .setArgs(mapOf("videoEnabled" to isEnabled))
        sink.dispatch(builder.build())
    }

    override fun onWaitListStatusUpdated(waitListStatus: WaitListStatus) {
        super.onWaitListStatusUpdated(waitListStatus)
        // Because this when is used as an expression over the enum and has no else branch, it must
        // cover every WaitListStatus value, so adding a new constant stops compilation until it is
        // mapped here; for example, ACCEPTED is sent as accepted.
        val waitlistStatus = when (waitListStatus) {
            WaitListStatus.WAITING -> "waiting"
            WaitListStatus.ACCEPTED -> "accepted"
            WaitListStatus.REJECTED -> "rejected"
            WaitListStatus.NONE -> "none"
        }
        builder.clear()
            .setName("onWaitListStatusUpdate")
            .setArgs(mapOf("waitlistStatus" to waitlistStatus))
        sink.dispatch(builder.build())
    }

    override fun onScreenShareStarted() {
        super.onScreenShareStarted()
        builder.clear()
            .setName("onScreenShareStarted")
        sink.dispatch(builder.build())
    }

    override fun onScreenShareStartFailed(reason: String) {
        super.onScreenShareStartFailed(reason)
        builder.clear()
            .setName("onScreenShareStartFailed")
            .setArgs(mapOf(
                "reason" to reason
            ))
        sink.dispatch(builder.build())
    }

    override fun onScreenShareStopped() {
        super.onScreenShareStopped()
        builder.clear()
            .setName("onScreenShareStopped")
        sink.dispatch(builder.build())
    }

    override fun onStageStatusUpdated(stageStatus: StageStatus) {
        super.onStageStatusUpdated(stageStatus)
        builder.clear()
            .setName("onStageStatusUpdated")
            .setArgs(mapOf("stageStatus" to stageStatus.toString()))
        sink.dispatch(builder.build())
    }

    override fun onRoomMessage(type: String, payload: Map<String, Any>) {
        super.onRoomMessage(type, payload)
        builder.clear()
            .setName("onRoomMessage")
            .setArgs(mapOf("type" to type, "payload" to payload))
        sink.dispatch(builder.build())
    }

    override fun onRemovedFromMeeting() {
        super.onRemovedFromMeeting()
        builder.clear()
            .setName("onRemovedFromMeeting")
        sink.dispatch(builder.build())
    }
}
