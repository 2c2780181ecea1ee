package io.evbenor.core.media

import android.graphics.Bitmap
import java.nio.ByteBuffer

/**
 * Holds ARGB_8888 pixel bytes. toBitmap() sizes the bitmap from this frame's width and height
 * (by default the companion's), so the bytes must cover width*height*4. For example, 1280x720
 * needs 3,686,400 bytes.
 */
class RawFrame(
    private val bytes: ByteArray,
    val width: Int = defaultWidth,
    val height: Int = defaultHeight
) {

    fun toBitmap() = run {
        val bitmap = Bitmap.createBitmap(
            width,
            height,
            Bitmap.Config.ARGB_8888
        )
        bitmap.copyPixelsFromBuffer(
            toByteBuffer()
        )
        bitmap
    }

    fun toByteBuffer() = ByteBuffer.wrap(bytes)

    companion object {
        // Mutable and shared; the setters change the size of every later frame made from bytes.
        private var defaultHeight: Int = 720
        private var defaultWidth: Int = 1280

        fun fromBitmap(bitmap: Bitmap): RawFrame = RawFrame(
                run {
                    val buffer = ByteBuffer.allocate(bitmap.byteCount)
                    bitmap.copyPixelsToBuffer(buffer)
                    buffer
                }.array(), bitmap.width, bitmap.height
            )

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
