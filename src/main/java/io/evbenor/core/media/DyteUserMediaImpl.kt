/*
 * Builds local WebRTC media streams on Android, either from the camera and microphone or from a
 * screen capture. Screen sharing begins with start(), which launches a capture activity. Once that
 * activity returns a projection intent, start() stores it and asks the self controller to share;
 * createScreenStream later reads the stored intent. createMediaStream checks permissions and
 * creates audio and video sources from the shared peer connection factory. When video middlewares
 * are registered, the frame processor it installs runs each camera frame through them before the
 * frame reaches the sink.
 */
package io.evbenor.core.media

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.opengl.GLES20
import android.opengl.GLUtils
import androidx.core.content.ContextCompat
import app.controllers.SelfController
import app.middleware.VideoMiddlewares
import app.middleware.ScreenCaptureSource
import io.evbenor.webrtc.ApplicationContextHolder
import io.evbenor.webrtc.VideoSourceWrapper
import io.evbenor.webrtc.WebRtc
import org.webrtc.MediaConstraints
import org.webrtc.SurfaceTextureHelper
import org.webrtc.TextureBufferImpl
import org.webrtc.VideoFrame
import org.webrtc.VideoProcessor
import org.webrtc.VideoSink
import org.webrtc.YuvConverter
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.shepeliev.webrtckmp.AudioPermissionException
import com.shepeliev.webrtckmp.AudioStreamTrack
import com.shepeliev.webrtckmp.CameraPermissionException
import com.shepeliev.webrtckmp.MediaStream
import com.shepeliev.webrtckmp.MediaStreamConstraintsBuilder
import com.shepeliev.webrtckmp.VideoStreamTrack
import com.shepeliev.webrtckmp.toMandatoryMap
import com.shepeliev.webrtckmp.toOptionalMap
import video.TextureFrameConverter

internal object DyteUserMediaImpl : UserMedia {

  /**
   * Projection result from the last successful capture. It stays null until one arrives, and a
   * null result never overwrites an earlier one.
   */
  private var screenCaptureIntent: Intent? = null

  /**
   * Uploads the bitmap into a new GL texture and converts it to an I420 buffer. It makes GL calls,
   * so it is called only from inside the texture helper's handler post in onFrameCaptured. For
   * example, a frame captured at rotation 90 is returned with 270, and one at 0 with 180.
   */
  private fun bitmapToVideoFrame(
      bitmap: Bitmap,
      timestampNs: Long,
      surfaceTextureHelper: SurfaceTextureHelper,
      rotation: Int = 0
  ): VideoFrame {
    val yuvConverter = YuvConverter()
    val textures = IntArray(1)
    GLES20.glGenTextures(1, textures, 0)
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0])
    // A scale of -1 on x mirrors the image horizontally when the converter applies this matrix
    // during toI420.
    val transformMatrix = Matrix().apply { setScale(-1f, 1f) }
    val textureBuffer =
        TextureBufferImpl(
            bitmap.width,
            bitmap.height,
            VideoFrame.TextureBuffer.Type.RGB,
            textures[0],
            transformMatrix,
            surfaceTextureHelper.handler,
            yuvConverter,
            null)
    // Set texture parameters and upload the bitmap
    GLES20.glTexParameteri(
        GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST)
    GLES20.glTexParameteri(
        GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST)
    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)

    val buffer: VideoFrame.I420Buffer = textureBuffer.toI420()
    // The I420 copy is all the frame keeps, so the texture and converter are freed here.
    yuvConverter.release()
    GLES20.glDeleteTextures(1, textures, 0)

    // The rotation (the captured frame's, turned by 180) is metadata on the frame; the pixels
    // themselves are not rotated.
    return VideoFrame(buffer, (rotation + 180) % 360, timestampNs)
  }

  /**
   * Throws only when the permission is reported as denied; any other result lets the caller go on.
   */
  @Throws(CameraPermissionException::class)
  private fun checkCameraPermission() {
    if (ContextCompat.checkSelfPermission(
        ApplicationContextHolder.context,
        Manifest.permission.CAMERA
    ) == PackageManager.PERMISSION_DENIED) {
      throw CameraPermissionException()
    }
  }

  @Throws(AudioPermissionException::class)
  private fun checkAudioPermission() {
    if (ContextCompat.checkSelfPermission(
        ApplicationContextHolder.context,
        Manifest.permission.RECORD_AUDIO
    ) == PackageManager.PERMISSION_DENIED) {
      throw AudioPermissionException()
    }
  }

  /**
   * The same listener is registered with both the service and the activity before launching, so
   * the projection result reaches it from whichever one delivers it.
   */
  private fun startScreenCapture(selfController: SelfController, listener: (Intent?) -> Unit) {
    // Register the callback for when the screen capture intent is available
    ScreenCaptureService.setResultListener(listener)
    ScreenCaptureActivity.setResultCallback(listener)
    ScreenCaptureActivity.setSelfController(selfController)

    // Launch the screen capture activity
    val context = ApplicationContextHolder.context
    val intent = Intent(context, ScreenCaptureActivity::class.java)
    // The application context is not an Activity, so starting an activity from it needs a new
    // task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
  }

  /**
   * Returns right after launching the activity. Sharing starts later, from the listener, and only
   * when the result intent is non-null.
   */
  override fun start(selfController: SelfController) {
    startScreenCapture(selfController) { screenCaptureIntent ->
      if (screenCaptureIntent == null) {
        return@startScreenCapture
      }
      // Stored before sharing is launched, so createScreenStream sees it from then on.
      DyteUserMediaImpl.screenCaptureIntent = screenCaptureIntent

      // Start screen sharing in the background
      CoroutineScope(Dispatchers.Default).launch {
        // A room-node meeting has no media session; its room-node media shares the screen.
        selfController.mediaSession?.startShareScreen() ?: selfController.roomNodeMedia?.startShareScreen()
      }
    }
  }

  override suspend fun stopByUser(selfController: SelfController) {
    // A reason string is passed to the media session; the room-node path takes none.
    selfController.mediaSession?.stopShareScreen("Stopped by user") ?: selfController.roomNodeMedia?.stopShareScreen()
  }

  /**
   * Stops the screen capture service through an explicit intent; the stored projection intent is
   * left as it is.
   */
  override fun stopService2() {
    val context = ApplicationContextHolder.context
    val mediaProjectionIntent = Intent(context, ScreenCaptureService::class.java)
    context.stopService(mediaProjectionIntent)
  }

  /**
   * This method is used to create a screen stream
   *
   * @return MediaStream
   */
  override fun createScreenStream(): MediaStream? {
    // Without a projection result there is nothing to capture, so null is returned.
    val screenCaptureData = screenCaptureIntent ?: return null
    val peerConnectionFactory = WebRtc.peerConnectionFactory
    val localStream =
        peerConnectionFactory.createLocalMediaStream(UUID.randomUUID().toString())
    // Stream and track ids are random UUIDs, so each call yields a fresh stream holding just one
    // video track and no audio.
    val w1LocalStream2 = MediaStream(localStream)
    // true marks this source as a screencast; the camera source in createMediaStream passes false.
    val videoSource = peerConnectionFactory.createVideoSource(true)
    val screenCaptureSource = ScreenCaptureSource(videoSource, screenCaptureData)
    val videoTrack =
        peerConnectionFactory.createVideoTrack(UUID.randomUUID().toString(), videoSource)
    w1LocalStream2.addTrack(VideoStreamTrack(videoTrack, screenCaptureSource))
    return w1LocalStream2
  }

  /**
   * This method is used to create a media stream
   *
   * @param block MediaStreamConstraintsBuilder.() -> Unit This block is used to create a media stream
   *
   * @return MediaStream
   *
   * @throws CameraPermissionException if camera permission is not granted
   *
   * @throws AudioPermissionException if audio permission is not granted
   *
   *
   */
  @Throws(CameraPermissionException::class, AudioPermissionException::class)
  override suspend fun createMediaStream(block: MediaStreamConstraintsBuilder.() -> Unit): MediaStream? {
    // Applies the caller's block to a fresh builder. A null audio or video entry in the result
    // means that track is not created.
    val config = MediaStreamConstraintsBuilder().apply(block).build()
    val audioTrackHolder =
        config.audio?.let {
          // Checked before any audio object exists, so a denial here leaves nothing to release.
          checkAudioPermission()
          val audioConstraints =
              MediaConstraints().apply {
                // Each constraint key and value is turned into a string, because MediaConstraints
                // holds string pairs.
                mandatory.addAll(
                    it.toMandatoryMap().map { entry ->
                      MediaConstraints.KeyValuePair(
                          entry.key.toString(), entry.value.toString())
                    })
                optional.addAll(
                    it.toOptionalMap().map { entry ->
                      MediaConstraints.KeyValuePair(
                          entry.key.toString(), entry.value.toString())
                    })
              }
          val audioSource =
              WebRtc.peerConnectionFactory.createAudioSource(audioConstraints)
          val audioTrack =
              WebRtc.peerConnectionFactory.createAudioTrack(
                  UUID.randomUUID().toString(), audioSource)

          AudioStreamTrack(audioTrack, audioSource)
        }

    // Shared by every frame the processor handles; it holds the most recent frame produced.
    var newFrame: VideoFrame? = null
    val videoTrackHolder =
        config.video?.let { videoSourceWrapper ->
          try {
            checkCameraPermission()
          } catch (e: CameraPermissionException) {
            // The audio track already exists at this point, so it is stopped before the exception
            // is passed on.
            audioTrackHolder?.stop()
            throw e
          }
          val videoSource =
              WebRtc.peerConnectionFactory.createVideoSource(false)
          val videoSourceHelper = VideoSourceWrapper(videoSourceWrapper, videoSource)

          videoSource.setVideoProcessor(
              object : VideoProcessor {

                private var mVideoSink: VideoSink? = null

                override fun onCapturerStarted(success: Boolean) {
                }

                override fun onCapturerStopped() {
                }

                override fun onFrameCaptured(frame: VideoFrame?) {
                  var skipFrame = false
                  // The wrapper must already have a texture helper when frames arrive; a null
                  // helper throws here.
                  val helper = videoSourceHelper.textureHelper!!
                  // With no middlewares registered, the frame skips conversion and goes straight
                  // to the sink below.
                  if (VideoMiddlewares.videoMiddlewares.isNotEmpty()) {
                    // Convert the captured frame to a bitmap
                    val frameBitmap =
                        TextureFrameConverter(frame!!, 0, frame.timestampNs)
                            .toBitmap()!!

                    var middlewareRawFrame: RawFrame? =
                        RawFrame
                            .apply {
                                // The default size of frames the middlewares make from bytes;
                                // this frame keeps the bitmap's own size.
                                setHeight(frameBitmap.height)
                                setWidth(frameBitmap.width)
                            }.fromBitmap(frameBitmap)

                    // Run each middleware in the list, stopping once one drops the frame
                    for (middleware in VideoMiddlewares.videoMiddlewares) {
                      // Each middleware receives the previous one's output; a null result marks
                      // the frame as dropped.
                      middlewareRawFrame = middleware.process(middlewareRawFrame!!)
                      if (middlewareRawFrame == null) break
                    }

                    // Convert bitmap back to a video frame
                    helper.handler.post {
                      // This runs on the texture helper's thread, where the GL calls in
                      // bitmapToVideoFrame can be made. The middlewares ran on the thread that
                      // called onFrameCaptured.
                      if (middlewareRawFrame == null) {
                        skipFrame = true
                      } else {
                        newFrame = bitmapToVideoFrame(
                          middlewareRawFrame!!.toBitmap(), frame.timestampNs, helper, frame.rotation
                        )
                      }
                      if (!skipFrame) {
                        val outFrame = newFrame
                        mVideoSink?.onFrame(outFrame)
                        // The converted frame was created by this processor, so it is released
                        // after being handed to the sink.
                        outFrame?.release()
                      }
                    }

                    // Returning here keeps the unprocessed frame from also reaching the sink.
                    return
                  }
                  newFrame = frame

                  if (!skipFrame) {
                    mVideoSink?.onFrame(frame)
                  }
                }

                override fun setSink(sink: VideoSink?) {
                  // Set by the video source. Until then, frames are dropped because every sink
                  // call goes through ?.
                  mVideoSink = sink
                }
              })

          val videoTrack =
              WebRtc.peerConnectionFactory.createVideoTrack(
                  UUID.randomUUID().toString(), videoSource)
          // Pairs the track with the wrapper, which supplies the texture helper the processor
          // reads.
          VideoStreamTrack(videoTrack, videoSourceHelper)
        }

    val localStream =
        WebRtc.peerConnectionFactory.createLocalMediaStream(UUID.randomUUID().toString())
    val dyteLocalStream = MediaStream(localStream)
    // A config with neither audio nor video still yields an empty, non-null stream.
    if (audioTrackHolder != null) {
      dyteLocalStream.addTrack(audioTrackHolder)
    }
    if (videoTrackHolder != null) {
      dyteLocalStream.addTrack(videoTrackHolder)
    }

    return dyteLocalStream
  }
}
