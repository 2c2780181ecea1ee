// Stand-in of the WebRTC engine (com.shepeliev:webrtc-kmp): media constraints, capture controller and
// device list as plain objects; no device is opened.
package com.shepeliev.webrtckmp

enum class FacingMode { User, Environment }

enum class MediaDeviceKind { VideoInput, AudioInput, AudioOutput }

class MediaDeviceInfo(val deviceId: String, val label: String, val kind: MediaDeviceKind, val isFrontFacing: Boolean = false)

/**
 * The library's enumerateDevices lists the cameras and microphones the platform reports, but this
 * stub always returns the same three entries, whatever the device has.
 */
object MediaDevices {
    /** The stand-in device has one front and one back camera and a microphone. */
    suspend fun enumerateDevices(): List<MediaDeviceInfo> = listOf(
        MediaDeviceInfo("0", "front", MediaDeviceKind.VideoInput, true),
        MediaDeviceInfo("1", "back", MediaDeviceKind.VideoInput, false),
        MediaDeviceInfo("audio", "microphone", MediaDeviceKind.AudioInput),
    )
}

interface VideoCaptureController {
    fun startCapture()
    fun stopCapture()
    fun switchCamera(deviceId: String?) {}
}

class CameraPermissionException : RuntimeException("Camera permission not granted")

class AudioPermissionException : RuntimeException("Audio permission not granted")

class MediaTrackConstraints(
    val deviceId: String? = null,
    val facingMode: FacingMode? = null,
    val width: Int? = null,
    val height: Int? = null,
    val frameRate: Double? = null,
    val echoCancellation: Boolean? = null,
    val noiseSuppression: Boolean? = null,
    val autoGainControl: Boolean? = null,
)

class MediaStreamConstraints(val audio: MediaTrackConstraints? = null, val video: MediaTrackConstraints? = null)

class MediaTrackConstraintsBuilder {
    private var deviceId: String? = null
    private var facingMode: FacingMode? = null
    private var width: Int? = null
    private var height: Int? = null
    private var frameRate: Double? = null

    fun deviceId(id: String) { deviceId = id }
    fun facingMode(mode: FacingMode) { facingMode = mode }
    fun width(value: Int) { width = value }
    fun height(value: Int) { height = value }
    fun frameRate(value: Double) { frameRate = value }

    fun build() = MediaTrackConstraints(deviceId, facingMode, width, height, frameRate)
}

class MediaStreamConstraintsBuilder {
    private var audio: MediaTrackConstraints? = null
    private var video: MediaTrackConstraints? = null

    fun audio(enabled: Boolean = true) { audio = if (enabled) MediaTrackConstraints() else null }
    fun audio(block: MediaTrackConstraintsBuilder.() -> Unit) { audio = MediaTrackConstraintsBuilder().apply(block).build() }
    fun video(enabled: Boolean = true) { video = if (enabled) MediaTrackConstraints() else null }
    fun video(block: MediaTrackConstraintsBuilder.() -> Unit) { video = MediaTrackConstraintsBuilder().apply(block).build() }

    fun build() = MediaStreamConstraints(audio, video)
}

/** The constraints as the native engine's mandatory key/value pairs. */
fun MediaTrackConstraints.toMandatoryMap(): Map<String, Any> = buildMap {
    width?.let { put("minWidth", it) }
    height?.let { put("minHeight", it) }
    frameRate?.let { put("minFrameRate", it) }
}

/** The constraints as the native engine's optional key/value pairs. */
fun MediaTrackConstraints.toOptionalMap(): Map<String, Any> = buildMap {
    echoCancellation?.let { put("googEchoCancellation", it) }
    noiseSuppression?.let { put("googNoiseSuppression", it) }
    autoGainControl?.let { put("googAutoGainControl", it) }
}
