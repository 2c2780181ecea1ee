/*
 * Feeds screen capture into a WebRTC video source. The capturer is a ScreenCapturerAndroid built
 * from the given media projection intent, and it runs at 30 frames per second with a 1280x720
 * frame size.
 */
package app.middleware

import android.content.Intent
import android.media.projection.MediaProjection
import io.evbenor.webrtc.VideoCaptureSource
import org.webrtc.ScreenCapturerAndroid
import org.webrtc.Size
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource

class ScreenCaptureSource(
    videoSource: VideoSource,
    private val intent: Intent,
) : VideoCaptureSource(videoSource) {

    override fun createCapturer(): VideoCapturer =
        ScreenCapturerAndroid(intent, object : MediaProjection.Callback() {})

    override fun getFrameRate() = 30
    /**
     * 1280x720 gives a 16:9 capture size.
     */
    override fun getCaptureSize() = Size(1280, 720)
}
