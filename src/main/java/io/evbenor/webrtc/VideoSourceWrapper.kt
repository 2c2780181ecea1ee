package io.evbenor.webrtc

import com.shepeliev.webrtckmp.FacingMode
import com.shepeliev.webrtckmp.MediaTrackConstraints
import org.webrtc.Camera2Enumerator
import org.webrtc.Size
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource

/**
 * Camera capture for a local video track: the camera is picked by deviceId, else by facing mode
 * (front when none is asked); size and frame rate come from the constraints, else 640x480 at 30.
 */
class VideoSourceWrapper(
    private val constraints: MediaTrackConstraints,
    videoSource: VideoSource,
) : VideoCaptureSource(videoSource) {

  override fun createCapturer(): VideoCapturer {
    val enumerator = Camera2Enumerator(ApplicationContextHolder.context)
    val back = constraints.facingMode == FacingMode.Environment
    val name = constraints.deviceId?.takeIf { it in enumerator.deviceNames }
        ?: enumerator.deviceNames.firstOrNull { enumerator.isBackFacing(it) == back }
        ?: enumerator.deviceNames.first()
    return enumerator.createCapturer(name, null)
  }

  override fun getFrameRate() = constraints.frameRate?.toInt() ?: 30

  override fun getCaptureSize() = Size(constraints.width ?: 640, constraints.height ?: 480)
}
