/*
 * Manages the local camera, microphone and screen-share media for a WebRTC session behind the
 * MediaUtils interface. Video and audio streams are cached in fields and reused while their first
 * track has not ended; otherwise a new stream is requested from UserMedia inside a blocking
 * coroutine. Tracks are then taken from those cached streams, and stop or resume calls only flip a
 * track's enabled flag. dispose releases and clears all three streams, while TrackResults supplies
 * the "not ended" check used for reuse.
 */
package io.evbenor.core.media

import app.controllers.SelfController
import app.middleware.MediaUtils
import io.evbenor.webrtc.WebRtc
import kotlinx.coroutines.runBlocking
import observability.DyteLogger
import com.shepeliev.webrtckmp.AudioStreamTrack
import com.shepeliev.webrtckmp.FacingMode
import com.shepeliev.webrtckmp.MediaDeviceKind
import com.shepeliev.webrtckmp.MediaDevices
import com.shepeliev.webrtckmp.MediaStreamTrack
import com.shepeliev.webrtckmp.MediaStreamTrackState
import com.shepeliev.webrtckmp.MediaStream
import com.shepeliev.webrtckmp.VideoStreamTrack

open class DyteCommonMediaUtils(
  hwEncoding: Boolean,
  hwDecoding: Boolean,
)  : MediaUtils {

  private var audioTrack: AudioStreamTrack? = null
  private var videoTrack: VideoStreamTrack? = null
  private var videoStream: MediaStream? = null
  private var audioStream: MediaStream? = null
  private var screenShareStream: MediaStream? = null
  /**
   * Only the exact value "iOS" changes behaviour: getVideoStream then requests video without the
   * 640x480, 30 fps constraints.
   */
  private var platform: String = "android"
  /**
   * Chooses the facing mode for the next video stream request; init sets it to true, so the first
   * request asks for FacingMode.User.
   */
  private var frontCamera: Boolean = false

  /**
   * A failure in WebRtc.initialize is printed and swallowed, so construction still completes.
   */
  init {
    try {
      WebRtc.initialize(hwEncoding, hwDecoding)
    }
    catch (e: Exception){
      e.printStackTrace()
    }

    this.frontCamera = true
  }

  override fun setPlatform(platform: String) {
    this.platform = platform
  }

  override fun switchCamera(cameraName: String) {
    runBlocking {
      // The check fails for a null track as well as a disabled one, and then the switch is skipped
      // and frontCamera keeps its value.
      if (videoTrack?.enabled != true) {
        DyteLogger.info("DyteCommonMediaUtils | switchCamera | video track is not enabled, not switching camera")
        return@runBlocking
      }
      DyteLogger.info("DyteCommonMediaUtils | switchCamera | switching camera")
      videoTrack?.switchCamera(cameraName)
      // Flipped whatever cameraName is, so a later fresh getVideoStream asks for the opposite
      // facing mode.
      frontCamera = !frontCamera
    }
  }

  override fun stopVideo() {
    videoTrack?.enabled = false
    DyteLogger.info("DyteCommonMediaUtils | video stopped")
  }

  override fun resumeVideo() {
    videoTrack?.enabled = true
    DyteLogger.debug("DyteCommonMediaUtils | video resumed")
  }

  override fun stopAudio() {
    audioTrack?.enabled = false
    DyteLogger.info("DyteCommonMediaUtils | audio stopped")
  }

  /**
   * Release errors are logged, and the stream fields are still cleared afterwards, so later
   * getters request new streams; audioTrack and videoTrack keep their references, only disabled.
   */
  override fun dispose() {
    try {
      stopVideo()
      stopAudio()
      videoStream?.release()
      audioStream?.release()
      screenShareStream?.release()
    } catch (e: Exception) {
      DyteLogger.warnWithException("DyteCommonMediaUtils | dispose mediaStream release failed", e)
    }
    videoStream = null
    audioStream = null
    screenShareStream = null
    DyteLogger.info("DyteCommonMediaUtils | audio/video streams disposed")
  }

  override fun getVideoStream(): MediaStream? {
    // A cached stream is reused only if its first video track exists and is not Ended; with no
    // tracks, let is skipped, the result is null, and a new stream is requested.
    if (videoStream != null) {
      if (videoStream!!.videoTracks.firstOrNull()
          ?.let { TrackResults.of(it) } is TrackResult.Available) {
        DyteLogger.debug("DyteCommonMediaUtils::getVideoStream::getUserMedia::stream_exists")
        return videoStream!!
      }
    }
    DyteLogger.debug("DyteCommonMediaUtils::getVideoStream::getUserMedia")
    // With no VideoInput device no request is made, and whatever videoStream already holds,
    // possibly null, is returned.
    val camExists = runBlocking { CameraEnumerator.getCameraNames().isNotEmpty() }
    if (camExists) {
      runBlocking {
        try {
          if (platform == "iOS") {
            videoStream = UserMedia.createMediaStream {
              video {
                facingMode(if (frontCamera) FacingMode.User else FacingMode.Environment)
              }
            }
          } else {
            videoStream = UserMedia.createMediaStream {
              video {
                facingMode(if (frontCamera) FacingMode.User else FacingMode.Environment)
                width(640)
                height(480)
                frameRate(30.0)
              }
            }
          }
          DyteLogger.debug("DyteCommonMediaUtils::getVideoStream::getUserMedia::success")
        } catch (e: Exception) {
          DyteLogger.errorWithException("DyteCommonMediaUtils::getVideoStream::getUserMedia::error", e)
        }
      }
    }
    return videoStream
  }

  override fun getAudioStream(): MediaStream? {
    // Same reuse rule as getVideoStream, applied to the first audio track.
    if (audioStream != null) {
      if (audioStream!!.audioTracks.firstOrNull()
          ?.let { TrackResults.of(it) } is TrackResult.Available) {
        DyteLogger.debug("DyteCommonMediaUtils::getAudioStream::stream_exists")
        return audioStream!!
      }
    }
    DyteLogger.debug("DyteCommonMediaUtils::getAudioStream::getUserMedia")
    runBlocking {
      try {
        audioStream = UserMedia.createMediaStream {
          audio(true)
        }
        DyteLogger.debug("DyteCommonMediaUtils::getAudioStream::getUserMedia::success")
      } catch (e: Exception) {
        DyteLogger.errorWithException("DyteCommonMediaUtils::getAudioStream::getUserMedia::error", e)
      }
    }
    return audioStream
  }

  override fun getScreenShareStream(selfController: SelfController): Pair<VideoStreamTrack, MediaStream>? {
    DyteLogger.debug("DyteCommonMediaUtils::getScreenshareStream")
    try {
      screenShareStream = UserMedia.createScreenStream()
      DyteLogger.info("DyteCommonMediaUtils::getScreenshareStream::gotScreenShareMediaStream")

      if (screenShareStream != null) {
        DyteLogger.debug("DyteCommonMediaUtils::getScreenShareStream::success")
        // If the stream has no video track, the !! below throws, the catch logs it, and the method
        // returns null.
        val screenVideoTrack = screenShareStream!!.videoTracks.firstOrNull()
        return Pair(screenVideoTrack!!, screenShareStream!!)
      }
      DyteLogger.debug("DyteCommonMediaUtils::getScreenShareStream::mediaStream is null")
    } catch (e: Exception) {
      DyteLogger.errorWithException("DyteCommonMediaUtils::getScreenshareStream::getUserMedia::error", e)
    }
    return null
  }

  override fun stopScreenShare() {
    screenShareStream = null
    UserMedia.stopService2()
  }

  override fun createVideoTrack(): VideoStreamTrack? {
    DyteLogger.info("DyteCommonMediaUtils::createVideoTrack")
    // When getVideoStream reuses its cached stream, this reassigns the same track already held.
    videoTrack = getVideoStream()?.videoTracks?.firstOrNull()
    return videoTrack
  }

  override fun getOrCreateVideoTrack(): VideoStreamTrack? {
    // A disabled track still passes this check, so after stopVideo the same track is returned
    // rather than a new one.
    if (videoTrack != null &&
      TrackResults.of(videoTrack!!) !is TrackResult.Unavailable) {
      return videoTrack
    }
    return createVideoTrack()
  }

  override fun createAudioTrack(): AudioStreamTrack? {
    DyteLogger.info("DyteCommonMediaUtils::createAudioTrack")
    // Reassigned on every call; audio has no get-or-create counterpart that keeps an existing live
    // track.
    audioTrack = getAudioStream()?.audioTracks?.firstOrNull()
    return audioTrack
  }
}

internal object CameraEnumerator {
  /**
   * Returns the deviceId of every VideoInput device; getVideoStream only checks whether the list
   * is empty.
   */
  suspend fun getCameraNames(): List<String> =
      MediaDevices.enumerateDevices().filter { it.kind == MediaDeviceKind.VideoInput }.map { it.deviceId }
}

/**
 * Whether a track still gives media: Available until it ends.
 */
internal sealed class TrackResult {
  object Available : TrackResult()
  object Unavailable : TrackResult()
}

internal object TrackResults {
  /**
   * Only the Ended state maps to Unavailable; every other readyState counts as Available.
   */
  fun of(track: MediaStreamTrack): TrackResult =
      if (track.readyState is MediaStreamTrackState.Ended) TrackResult.Unavailable else TrackResult.Available
}
