package io.evbenor.core.media

import android.graphics.Bitmap
import java.nio.ByteBuffer

/**
 * Holds ARGB_8888 pixel bytes. toBitmap() sizes the bitmap from this frame's width and height,
 * which are the companion's when the frame is made (or the bitmap's, for fromBitmap), so the bytes
 * must cover width*height*4. For example, 1280x720 needs 3,686,400 bytes.
 */
class RawFrame(private val bytes: ByteArray) {
    private var defaultWidth: Int = Companion.defaultWidth
    private var defaultHeight: Int = Companion.defaultHeight

    fun toBitmap() = run {
        val bitmap = Bitmap.createBitmap(
            defaultWidth,
            defaultHeight,
            Bitmap.Config.ARGB_8888
        )
        bitmap.copyPixelsFromBuffer(
            toByteBuffer()
        )
        bitmap
    }

    fun toByteBuffer() = ByteBuffer.wrap(bytes)

    companion object {
        // Mutable and shared by all instances; the setters change the size of every frame made
        // later.
        private var defaultHeight: Int = 720
        private var defaultWidth: Int = 1280

        fun fromBitmap(bitmap: Bitmap): RawFrame = fromByteBuffer(
                run {
                    val buffer = ByteBuffer.allocate(bitmap.byteCount)
                    bitmap.copyPixelsToBuffer(buffer)
                    buffer
                }
            ).apply {
                defaultWidth = bitmap.width
                defaultHeight = bitmap.height
            }

        // The buffer must be array-backed, as ByteBuffer.allocate gives.
        fun fromByteBuffer(byteBuffer: ByteBuffer): RawFrame = RawFrame(byteBuffer.array())

        fun setHeight(height: Int) {
            defaultHeight = height
        }

        fun setWidth(width: Int) {
            defaultWidth = width
        }
    }
}
