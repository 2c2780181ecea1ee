package app.android

import app.media.DyteAudioDevice
import app.media.VideoDevice

/**
 * Camera and audio-route selection of the device.
 */
interface MediaUtils {
    val audioDevices: List<DyteAudioDevice>
    val videoDevices: List<VideoDevice>
    val currentAudioDevice: DyteAudioDevice
    val currentVideoDevice: VideoDevice?

    fun start()
    fun release()
    fun setVideoDevice(videoDevice: VideoDevice)
    fun setAudioDevice(audioDevice: DyteAudioDevice)
    /** Reads the cameras and audio routes again. */
    fun refreshDevices()
}
