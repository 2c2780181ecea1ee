/*
 * Represents the local participant and forwards media and device actions to SelfController.
 * Suspend controller calls for video, audio, screenshare disabling and video device selection are
 * launched on scope and return at once, while device lists are read by blocking with runBlocking.
 * Permissions sit in a mutable property that updatePermissions replaces whole. toMap adds those
 * permissions and the camera and microphone grant states to the parent map. The id comes from
 * MetaController on each access rather than from the constructor argument.
 */
package app.media

import app.controllers.MeetingDevice
import app.controllers.StageStatus
import app.controllers.MetaController
import app.controllers.ParticipantController
import app.controllers.PermissionController
import app.controllers.SelfController
import app.model.ParticipantInfo
import app.model.Permissions
import chat2.ParticipantFlags
import host.HostController
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class SelfParticipant internal constructor(
    id: String,
    override val userId: String,
    name: String,
    val pictureId: String?,
    override val isHost: Boolean,
    customParticipantId: String?,
    override val flags: ParticipantFlags,
    presetName: String,
    val selfController: SelfController,
    private val participantInfo: ParticipantInfo,
    participantController: ParticipantController,
    private val metaController: MetaController,
    hostController: HostController,
    private val permissionController: PermissionController
): DyteJoinedMeetingParticipant(
    id,
    userId,
    name,
    pictureId,
    isHost,
    customParticipantId,
    flags,
    presetName,
    participantController,
    hostController,
    participantInfo.permissions
) {
    override val presetName = presetName
    override val clientSpecificId = customParticipantId
    var permissions = participantInfo.permissions
    var waitListStatus = WaitListStatus.NONE
    private val participantPermissions = participantInfo.presetInfo
    private val roomConfig = participantInfo.presetInfo.gridInfo

    /**
     * Blocks the calling thread until the controller returns the list, and every read fetches it
     * again.
     */
    val videoDevices: List<VideoDevice>
        get() = runBlocking { selfController.getVideoDevices() }
    val audioDevice
        get() = selfController.getSelectedAudioDevice()

    val videoDevice
        get() = selfController.getSelectedVideoDevice()

    val audioDevices: List<DyteAudioDevice>
        get() = runBlocking { selfController.getAudioDevices() }

    val permissions2: Permissions
        get() = this.permissions

    val isOnStage: Boolean
        get() {
            // True when this object's stage status is accepted-to-join or the controller's self
            // participant already reports ON_STAGE.
            return stageStatus == StageStatus.ACCEPTED_TO_JOIN_STAGE || selfController.selfParticipant
                .stageStatus == app.controllers.StageStatus.ON_STAGE
        }

    val stageStatus2: StageStatus
        get() = this.stageStatus

    fun toggleScreenshare() {
        // Runs directly on the caller's thread, unlike the methods below, which launch on scope.
        selfController.enableScreenshare()
    }

    fun disableScreenshare() {
        // Returns before the controller finishes, so state read right after this call may not show
        // the change yet.
        scope.launch { selfController.disableScreenshare() }
    }

    fun enableVideo() {
        scope.launch() { selfController.enableVideo() }
    }

    override fun disableVideo() {
        scope.launch() { selfController.disableVideo() }
    }

    fun enableAudio() {
        scope.launch() { selfController.enableAudio() }
    }

    override fun disableAudio() {
        scope.launch() { selfController.disableAudio() }
    }

    fun setAudioDevice(dyteAndroidDevice: DyteAudioDevice) {
        selfController.setAudioDevice(dyteAndroidDevice)
    }

    fun setVideoDevice(dyteVideoDevice: VideoDevice) {
        scope.launch { selfController.setVideoDevice(dyteVideoDevice) }
    }

    /**
     * Picks the first listed device whose camera type differs from the selected one. With front
     * selected and the list [front, back], back is chosen. If every device shares the selected
     * type, nothing changes.
     */
    fun switchVideoDevice() {
        var newDevice: VideoDevice? = null
        // Reading videoDevices blocks once for the fetch, while videoDevice is read again on each
        // pass.
        for (device in videoDevices) {
            if (device?.getType() != videoDevice?.getType()) {
                newDevice = device
                break
            }
        }
        if (newDevice != null) {
            setVideoDevice(newDevice)
        }
    }

    override var name: String = name

    fun isRoomJoined(): Boolean {
        return selfController.isRoomJoined
    }

    fun setDisplayName(name: String) {
        // The assignment runs inside the launched coroutine, so a read right after this call may
        // still see the old name.
        scope.launch { this@SelfParticipant.name = name }
    }

    fun updatePermissions(newPermissions: Permissions) {
        // A preset always yields every section, so the new permissions replace the old whole.
        this.permissions = newPermissions
    }

    fun hasCameraPermission(): Boolean {
        return permissionController.isPermissionGranted(MeetingDevice.CAMERA)
    }

    fun hasMicrophonePermission(): Boolean {
        return permissionController.isPermissionGranted(MeetingDevice.MICROPHONE)
    }


    override val id: String
        get() = metaController.getPeerId()

    override fun toMap(): Map<String, Any?> {
        // Copied into a HashMap so the self-specific keys can be added or can override the
        // parent's entries.
        val base = HashMap(super.toMap())
            base["selfPermissions"] = permissions.toMap()
            base["systemPermissions"] = mapOf(
                "isCameraPermissionGranted" to hasCameraPermission(),
                "isMicrophonePermissionGranted" to hasMicrophonePermission()
            )

        return base
    }
}
