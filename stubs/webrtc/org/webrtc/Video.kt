// Stand-in of the WebRTC engine (org.webrtc, Android libwebrtc): video frames, buffers, sinks, sources,
// capturers and the renderer view as plain objects. Frames only pass when code hands them on itself.
package org.webrtc

import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjection
import android.os.Handler
import android.os.HandlerThread
import android.util.AttributeSet
import android.view.SurfaceView
import java.nio.ByteBuffer

class Size(@JvmField val width: Int, @JvmField val height: Int) {
    override fun toString() = "${width}x$height"
}

class VideoFrame(val buffer: Buffer, val rotation: Int, val timestampNs: Long) {
    interface Buffer {
        val width: Int
        val height: Int
        fun toI420(): I420Buffer?
        fun retain() {}
        fun release() {}
    }

    interface I420Buffer : Buffer {
        val dataY: ByteBuffer
        val dataU: ByteBuffer
        val dataV: ByteBuffer
        val strideY: Int
        val strideU: Int
        val strideV: Int
    }

    interface TextureBuffer : Buffer {
        enum class Type { OES, RGB }

        val type: Type
        val textureId: Int
        val transformMatrix: android.graphics.Matrix
    }

    val rotatedWidth: Int get() = if (rotation % 180 == 0) buffer.width else buffer.height
    val rotatedHeight: Int get() = if (rotation % 180 == 0) buffer.height else buffer.width

    fun retain() = buffer.retain()
    fun release() = buffer.release()
}

class JavaI420Buffer private constructor(
    override val width: Int,
    override val height: Int,
    override val dataY: ByteBuffer,
    override val dataU: ByteBuffer,
    override val dataV: ByteBuffer,
) : VideoFrame.I420Buffer {
    override val strideY get() = width
    override val strideU get() = (width + 1) / 2
    override val strideV get() = (width + 1) / 2
    override fun toI420() = this

    companion object {
        @JvmStatic
        fun allocate(width: Int, height: Int): JavaI420Buffer {
            val chroma = ((width + 1) / 2) * ((height + 1) / 2)
            return JavaI420Buffer(width, height, ByteBuffer.allocateDirect(width * height), ByteBuffer.allocateDirect(chroma), ByteBuffer.allocateDirect(chroma))
        }
    }
}

/** Reads texture frames back as I420; the stand-in has no GL, so the planes come back blank. */
class YuvConverter {
    fun convert(buffer: VideoFrame.TextureBuffer): VideoFrame.I420Buffer = JavaI420Buffer.allocate(buffer.width, buffer.height)
    fun release() {}
}

class TextureBufferImpl(
    override val width: Int,
    override val height: Int,
    override val type: VideoFrame.TextureBuffer.Type,
    override val textureId: Int,
    override val transformMatrix: android.graphics.Matrix,
    val toI420Handler: Handler,
    private val yuvConverter: YuvConverter,
    private val releaseCallback: Runnable?,
) : VideoFrame.TextureBuffer {
    override fun toI420(): VideoFrame.I420Buffer = yuvConverter.convert(this)
    override fun release() {
        releaseCallback?.run()
    }
}

fun interface VideoSink {
    fun onFrame(frame: VideoFrame?)
}

interface CapturerObserver {
    fun onCapturerStarted(success: Boolean)
    fun onCapturerStopped()
    fun onFrameCaptured(frame: VideoFrame?)
}

interface VideoProcessor : CapturerObserver {
    fun setSink(sink: VideoSink?)
}

class VideoSource internal constructor(val isScreencast: Boolean) : MediaSource() {
    private var processor: VideoProcessor? = null
    private val sinks = mutableListOf<VideoSink>()

    /** Frames handed here go through the processor (if any), as the native source does. */
    val capturerObserver: CapturerObserver = object : CapturerObserver {
        override fun onCapturerStarted(success: Boolean) { processor?.onCapturerStarted(success) }
        override fun onCapturerStopped() { processor?.onCapturerStopped() }
        override fun onFrameCaptured(frame: VideoFrame?) {
            processor?.onFrameCaptured(frame) ?: sinks.forEach { it.onFrame(frame) }
        }
    }

    fun setVideoProcessor(processor: VideoProcessor?) {
        this.processor?.setSink(null)
        this.processor = processor
        processor?.setSink { frame -> sinks.forEach { it.onFrame(frame) } }
    }

    /**
     * Does nothing, unlike libwebrtc, where the source then scales, crops and drops frames to fit
     * the requested format.
     */
    fun adaptOutputFormat(width: Int, height: Int, fps: Int) {}

    internal fun addSink(sink: VideoSink) {
        sinks.add(sink)
    }

    internal fun removeSink(sink: VideoSink) {
        sinks.remove(sink)
    }
}

class SurfaceTextureHelper private constructor(val threadName: String) {
    val handler: Handler by lazy { Handler(HandlerThread(threadName).apply { start() }.looper) }

    /**
     * Does nothing, unlike libwebrtc, which stops the helper's thread; here a handler thread
     * started through handler keeps running.
     */
    fun dispose() {}

    companion object {
        @JvmStatic
        fun create(threadName: String, sharedContext: EglBase.Context?) = SurfaceTextureHelper(threadName)
    }
}

interface VideoCapturer {
    fun initialize(surfaceTextureHelper: SurfaceTextureHelper?, context: Context?, capturerObserver: CapturerObserver?)
    fun startCapture(width: Int, height: Int, framerate: Int)
    fun stopCapture()
    fun changeCaptureFormat(width: Int, height: Int, framerate: Int)
    fun dispose()
    val isScreencast: Boolean
}

interface CameraVideoCapturer : VideoCapturer {
    interface CameraEventsHandler

    fun switchCamera(handler: Any?, cameraName: String)
}

/** The stand-in device has a front camera "0" and a back camera "1". */
class Camera2Enumerator(val context: Context?) {
    val deviceNames: Array<String> get() = arrayOf("0", "1")
    fun isFrontFacing(deviceName: String) = deviceName == "0"
    fun isBackFacing(deviceName: String) = deviceName == "1"
    fun createCapturer(deviceName: String, eventsHandler: CameraVideoCapturer.CameraEventsHandler?): CameraVideoCapturer = Camera2Capturer(context, deviceName, eventsHandler)
}

/** A camera capturer; [cameraName] is the camera it captures from, which a switch changes. */
class Camera2Capturer(val context: Context?, cameraName: String, eventsHandler: CameraVideoCapturer.CameraEventsHandler?) : CameraVideoCapturer {
    var cameraName = cameraName
        private set
    private var observer: CapturerObserver? = null
    override fun initialize(surfaceTextureHelper: SurfaceTextureHelper?, context: Context?, capturerObserver: CapturerObserver?) {
        observer = capturerObserver
    }
    /**
     * Only reports a successful start and never produces frames, unlike libwebrtc, whose camera
     * capturer then delivers frames to the observer until stopped.
     */
    override fun startCapture(width: Int, height: Int, framerate: Int) { observer?.onCapturerStarted(true) }
    override fun stopCapture() { observer?.onCapturerStopped() }
    override fun changeCaptureFormat(width: Int, height: Int, framerate: Int) {}
    override fun dispose() {}
    override val isScreencast get() = false
    /**
     * Only records the new name and ignores the handler, unlike libwebrtc, which switches
     * asynchronously and reports success or failure to the handler.
     */
    override fun switchCamera(handler: Any?, cameraName: String) { this.cameraName = cameraName }
}

class ScreenCapturerAndroid(val mediaProjectionPermissionResultData: Intent, val mediaProjectionCallback: MediaProjection.Callback) : VideoCapturer {
    private var observer: CapturerObserver? = null

    override fun initialize(surfaceTextureHelper: SurfaceTextureHelper?, context: Context?, capturerObserver: CapturerObserver?) {
        observer = capturerObserver
    }

    /**
     * Like the camera capturer, this only reports a successful start and never delivers screen
     * frames.
     */
    override fun startCapture(width: Int, height: Int, framerate: Int) {
        observer?.onCapturerStarted(true)
    }

    override fun stopCapture() {
        observer?.onCapturerStopped()
    }

    override fun changeCaptureFormat(width: Int, height: Int, framerate: Int) {}
    override fun dispose() {}
    override val isScreencast get() = true
}

class RendererCommon {
    enum class ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }

    interface RendererEvents {
        fun onFirstFrameRendered()
        fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int)
    }
}

open class SurfaceViewRenderer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SurfaceView(context, attrs), VideoSink {
    var scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED
        private set
    var initialized = false
        private set

    fun init(sharedContext: EglBase.Context?, rendererEvents: RendererCommon.RendererEvents?) {
        initialized = true
    }

    fun setScalingType(scalingType: RendererCommon.ScalingType) {
        this.scalingType = scalingType
    }

    fun setMirror(mirror: Boolean) {}
    fun setEnableHardwareScaler(enabled: Boolean) {}
    fun release() {
        initialized = false
    }

    /**
     * Drops every frame, unlike libwebrtc, which draws each frame to the surface.
     */
    override fun onFrame(frame: VideoFrame?) {}
}
