package io.evbenor.webrtc

import com.shepeliev.webrtckmp.VideoCaptureController
import org.webrtc.CameraVideoCapturer
import org.webrtc.Size
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource

/**
 * Drives one capturer into [videoSource]: the capturer is made and started on startCapture and
 * stopped and disposed on stopCapture. Subclasses pick the capturer, frame rate and size.
 */
abstract class VideoCaptureSource(private val videoSource: VideoSource) : VideoCaptureController {
  /** The capturer while capture runs. */
  var capturer: VideoCapturer? = null
    private set

  /** The helper whose thread the capturer delivers frames on; null until capture starts. */
  var textureHelper: SurfaceTextureHelper? = null
    private set

  abstract fun createCapturer(): VideoCapturer

  abstract fun getFrameRate(): Int

  abstract fun getCaptureSize(): Size

  override fun startCapture() {
    if (capturer != null) return
    val helper = SurfaceTextureHelper.create(Thread.currentThread().name, WebRtc.eglBase.eglBaseContext)
    textureHelper = helper
    val size = getCaptureSize()
    capturer = createCapturer().also {
      it.initialize(helper, ApplicationContextHolder.context, videoSource.capturerObserver)
      it.startCapture(size.width, size.height, getFrameRate())
    }
  }

  /** A camera capture moves to the camera named; other capture has no camera to move. */
  override fun switchCamera(deviceId: String?) {
    if (deviceId != null) (capturer as? CameraVideoCapturer)?.switchCamera(null, deviceId)
  }

  override fun stopCapture() {
    val current = capturer ?: return
    capturer = null
    current.stopCapture()
    current.dispose()
    textureHelper?.dispose()
    textureHelper = null
  }
}
