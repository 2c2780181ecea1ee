/*
 * Tracks the camera and audio-output devices for a call and switches between them. start must run
 * before any member that touches inCallManagerModule or dyteCameraManager, since both are lateinit
 * and set only there. It fills the camera list, preselects a front camera and starts InCallManager
 * with this object as its listener. Audio devices are rebuilt from InCallManager's available
 * routes at start and whenever it reports onAudioDeviceChanged. The current audio device is found
 * by matching the selected route's name against each device type's deviceType string.
 */
package app.android

import app.camera.DyteCameraManager
import app.incall.InCallListener
import app.incall.InCallManager
import app.media.AudioDeviceType
import app.media.CameraType
import app.media.DyteAudioDevice
import app.media.VideoDevice
import io.evbenor.core.media.DyteCommonMediaUtils
import observability.DyteLogger

class AudioVideoMediaHandler constructor(
    private val utilsProvider: PlatformUtilsProvider,
    mobile_force_software_encoder: Boolean,
    mobile_force_software_decoder: Boolean
) : DyteCommonMediaUtils(
    mobile_force_software_encoder,
    mobile_force_software_decoder
), MediaUtils, InCallListener {

    override val audioDevices = ArrayList<DyteAudioDevice>()
    override val videoDevices = ArrayList<VideoDevice>()
    /**
     * Falls back to a fresh "unknown" device when no route is selected or no listed device
     * matches. The match compares the route enum's name with type.deviceType, so the two spellings
     * must agree.
     */
    override val currentAudioDevice: DyteAudioDevice
        get() {
            val defaultDevice = DyteAudioDevice("unknown", AudioDeviceType.UNKNOWN)
            val selectedAudioDevice = inCallManagerModule.getSelectedRoute()
                ?: return defaultDevice
            return audioDevices.firstOrNull {
                it.type.deviceType == selectedAudioDevice.name
            } ?: defaultDevice
        }
    /**
     * Before a camera is chosen, or when no front camera exists, this is the first listed camera,
     * or null if the list is empty.
     */
    override val currentVideoDevice: VideoDevice?
        get() = selectedVideoDevice ?: videoDevices.firstOrNull()

    private lateinit var inCallManagerModule: InCallManager
    private lateinit var dyteCameraManager: DyteCameraManager
    private var selectedVideoDevice: VideoDevice? = null

    override fun start() {
        dyteCameraManager = DyteCameraManager(utilsProvider.platformUtils.application)
        videoDevices.clear()
        videoDevices.addAll(dyteCameraManager.getVideoDevices())
        DyteLogger.debug("LocalMediaHandler::video_devices::${videoDevices.map { it.getType() }}")
        // This is null when no front camera is found; currentVideoDevice then falls back to the
        // first camera.
        selectedVideoDevice = videoDevices.firstOrNull { it.getType() == CameraType.FRONT }
        inCallManagerModule = InCallManager(utilsProvider.platformUtils.activity, this)
        inCallManagerModule.start("audio", true, "")
        updateAudioDevices()
        DyteLogger.debug("LocalMediaHandler::audio_devices::${audioDevices.map { it.type }}")
        inCallManagerModule.refresh()
    }

    override fun release() {
    }

    /**
     * Requires start to have run, since both lateinit fields are read here. Only the camera list
     * is rebuilt directly; the audio list changes through onCallEvent.
     */
    override fun refreshDevices() {
        videoDevices.clear()
        videoDevices.addAll(dyteCameraManager.getVideoDevices())
        inCallManagerModule.refresh()
    }

    override fun setVideoDevice(videoDevice: VideoDevice) {
        DyteLogger.info("LocalMediaHandler::setVideoDevice::${videoDevice.getType()}")
        // Choosing the camera that is already selected does nothing. The check uses VideoDevice
        // equality, and the controller is asked to switch before the selection is recorded.
        if (selectedVideoDevice != videoDevice) {
            utilsProvider.controllerContainer.getVideoController().switchCamera(videoDevice.getId())
            selectedVideoDevice = videoDevice
            return
        }
    }

    override fun setAudioDevice(audioDevice: DyteAudioDevice) {
        DyteLogger.info("LocalMediaHandler::setAudioDevice::${audioDevice.type}")
        // UNKNOWN and any other type fall into the empty branch, which leaves the current route
        // unchanged.
        when (audioDevice.type) {
            AudioDeviceType.WIRED -> {
                inCallManagerModule.setAudioRoute(InCallManager.AudioRoute.WIRED_HEADSET)
            }

            AudioDeviceType.SPEAKER -> {
                inCallManagerModule.setAudioRoute(InCallManager.AudioRoute.SPEAKER_PHONE)
            }

            AudioDeviceType.BLUETOOTH -> {
                inCallManagerModule.setAudioRoute(InCallManager.AudioRoute.BLUETOOTH)
            }

            AudioDeviceType.EAR_PIECE -> {
                inCallManagerModule.setAudioRoute(InCallManager.AudioRoute.EARPIECE)
            }

            else -> {
            }
        }
    }

    /**
     * The other listed events, and any unknown or null event, are ignored.
     */
    override fun onCallEvent(event: String?, data: Any?) {
        when (event) {
            "onAudioDeviceChanged" -> {
                DyteLogger.info("LocalMediaHandler::onAudioDeviceChanged")
                // The list is rebuilt before the self listeners are notified, so they see the new
                // devices.
                updateAudioDevices()

                utilsProvider.controllerContainer.getSelfController()
                    .emitEvent { it.onAudioDevicesUpdated() }
            }

            "NoisyAudio", "WiredHeadset", "MediaButton", "onAudioFocusChange", "Proximity" -> {
            }
        }
    }

    private fun updateAudioDevices() {
        // The list is cleared and refilled in the order of the available routes, and NONE becomes
        // an UNKNOWN entry named "unknown".
        val availableRoutes = inCallManagerModule.getAvailableRoutes()
        audioDevices.clear()
        availableRoutes.forEach {
            when (it) {
                InCallManager.AudioRoute.SPEAKER_PHONE -> {
                    audioDevices.add(DyteAudioDevice("speaker", AudioDeviceType.SPEAKER))
                }

                InCallManager.AudioRoute.WIRED_HEADSET -> {
                    audioDevices.add(DyteAudioDevice("wired", AudioDeviceType.WIRED))
                }

                InCallManager.AudioRoute.EARPIECE -> {
                    audioDevices.add(DyteAudioDevice("earpiece", AudioDeviceType.EAR_PIECE))
                }

                InCallManager.AudioRoute.BLUETOOTH -> {
                    audioDevices.add(DyteAudioDevice("bluetooth", AudioDeviceType.BLUETOOTH))
                }

                InCallManager.AudioRoute.NONE -> {
                    audioDevices.add(DyteAudioDevice("unknown", AudioDeviceType.UNKNOWN))
                }
            }
        }
    }
}
