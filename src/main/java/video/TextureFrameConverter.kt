/*
 * Reads every pixel by hand from the I420 buffer into one int array and builds a bitmap from it. A
 * second, rotated copy is made only when the rotation is not a whole turn.
 */
package video

import android.graphics.Bitmap
import android.graphics.Matrix
import org.webrtc.VideoFrame

/**
 * Turns a captured frame into an ARGB_8888 bitmap: the frame's I420 planes are converted with the
 * BT.601 video-range matrix, then the bitmap is turned by the given rotation.
 */
class TextureFrameConverter(
    private val frame: VideoFrame,
    private val rotation: Int,
    private val timestampNs: Long
) {
    fun toBitmap(): Bitmap? {
        // If the frame gives no I420 buffer, no bitmap is made.
        val i420 = frame.buffer.toI420() ?: return null
        val width = i420.width
        val height = i420.height
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                // Kotlin bytes are signed, so "and 0xFF" yields 0..255. With Y=16 and U=V=128 the
                // pixel comes out black (0, 0, 0).
                val luma = 1.164f * ((i420.dataY.get(y * i420.strideY + x).toInt() and 0xFF) - 16)
                // Chroma is half size in both directions, so one U and one V sample serve each 2x2
                // block of pixels.
                val u = (i420.dataU.get(y / 2 * i420.strideU + x / 2).toInt() and 0xFF) - 128
                val v = (i420.dataV.get(y / 2 * i420.strideV + x / 2).toInt() and 0xFF) - 128
                val r = (luma + 1.596f * v).toInt().coerceIn(0, 255)
                val g = (luma - 0.392f * u - 0.813f * v).toInt().coerceIn(0, 255)
                val b = (luma + 2.017f * u).toInt().coerceIn(0, 255)
                pixels[y * width + x] = (0xFF shl 24) or (r shl 16) or (g shl 8) or b
            }
        }
        // Released once all planes are read; the buffer is not touched after this.
        i420.release()
        val bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        // 0, 360 and -360 all skip the rotated copy.
        if (rotation % 360 == 0) return bitmap
        val turn = Matrix().apply { postRotate(rotation.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, turn, true)
    }
}
