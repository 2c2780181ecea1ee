/*
 * Platform capture contract that the media layer calls to start, pause, switch and release the
 * local camera, microphone and screen-share streams. The nullable returns leave each caller to
 * handle a missing stream or track.
 */
package app.middleware

import app.controllers.SelfController
import com.shepeliev.webrtckmp.AudioStreamTrack
import com.shepeliev.webrtckmp.MediaStream
import com.shepeliev.webrtckmp.VideoStreamTrack

/**
 * Local capture: camera, microphone and screen streams and their tracks.
 */
interface MediaUtils {
    fun setPlatform(platform: String)
    fun switchCamera(cameraName: String)
    fun stopVideo()
    fun resumeVideo()
    fun stopAudio()
    fun dispose()
    fun getVideoStream(): MediaStream?
    fun getAudioStream(): MediaStream?
    fun getScreenShareStream(selfController: SelfController): Pair<VideoStreamTrack, MediaStream>?
    fun stopScreenShare()
    fun createVideoTrack(): VideoStreamTrack?
    fun getOrCreateVideoTrack(): VideoStreamTrack?
    fun createAudioTrack(): AudioStreamTrack?
}
