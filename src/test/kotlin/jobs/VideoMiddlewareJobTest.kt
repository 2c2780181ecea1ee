/*
 * Checks that a camera video track passes each captured frame through a registered video
 * middleware before the frame reaches the track's sinks. The test pushes a frame straight into the
 * capturer observer. It then waits for the capture helper's handler to run everything queued, and
 * checks what the middleware saw and what the sink received. A null return from the middleware
 * must stop the frame from reaching the sink. The middleware stays registered until the end of the
 * test, where it is removed.
 */
package jobs

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import app.middleware.VideoMiddleware
import app.middleware.VideoMiddlewares
import io.evbenor.core.media.DyteCommonMediaUtils
import io.evbenor.core.media.RawFrame
import io.evbenor.webrtc.VideoCaptureSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.webrtc.JavaI420Buffer
import org.webrtc.VideoFrame

/** Camera frames go through the registered video middlewares, which may rewrite or drop them. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class VideoMiddlewareJobTest {
    @Test fun middlewaresRewriteOrDropCameraFrames() {
        Robolectric.setupContentProvider(io.evbenor.webrtc.ApplicationContextProvider::class.java)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val track = DyteCommonMediaUtils(true, true).createVideoTrack()!!
        val sent = mutableListOf<VideoFrame>()
        track.addSink { sent.add(it!!) }
        val seen = mutableListOf<Bitmap>()
        var drop = false
        val middleware = object : VideoMiddleware {
            override fun process(frame: RawFrame): RawFrame? {
                seen.add(frame.toBitmap())
                // Returns a blank 16x8 bitmap, so a frame at the sink can be told apart from the
                // 8x4 input by its size.
                return if (drop) null else RawFrame.fromBitmap(Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888))
            }
        }
        VideoMiddlewares.addVideoMiddleware(middleware)
        // The test waits for registration to show up in the list rather than assuming it is in
        // place when the call returns.
        JobFixture.waitFor("middleware added") { VideoMiddlewares.videoMiddlewares.isNotEmpty() }

        val camera = track.android!!.source.capturerObserver
        // Frames are handled on this handler's thread, so capture() uses it to know when a frame
        // has been processed.
        val helper = (track.videoCaptureController as VideoCaptureSource).textureHelper!!.handler
        fun capture() {
            // An 8x4 red camera frame (BT.601 video range: Y 81, U 90, V 240).
            val red = JavaI420Buffer.allocate(8, 4).apply {
                // 32 luma bytes cover the 8x4 pixels, and U and V get 8 bytes each for the 4x2
                // half-resolution chroma planes. 240 is outside Byte's range, so it is converted,
                // keeping the same bits.
                repeat(32) { dataY.put(81) }; repeat(8) { dataU.put(90); dataV.put(240.toByte()) }
            }
            camera.onFrameCaptured(VideoFrame(red, 0, 1L))
            var done = false
            // Posting to the handler and waiting for the post to run means the frame's handling,
            // queued before it, has already finished.
            helper.post { done = true }
            JobFixture.waitFor("frame handled") { done }
        }

        capture()
        val px = seen.single().getPixel(3, 2)
        assertEquals(8 to 4, seen[0].width to seen[0].height)
        // Checked by channel thresholds rather than an exact value, because the YUV to RGB
        // conversion may round.
        assertTrue("middleware sees red: ${Integer.toHexString(px)}", Color.red(px) > 240 && Color.blue(px) < 10)
        // The sink gets the middleware's 16x8 replacement, not the 8x4 camera frame.
        assertEquals(16 to 8, sent.single().buffer.width to sent[0].buffer.height)

        drop = true
        capture()
        // The second frame reached the middleware, but because it was dropped it never reached the
        // sink.
        assertEquals(2, seen.size)
        assertEquals(1, sent.size)
        VideoMiddlewares.removeVideoMiddleware(middleware)
    }
}
