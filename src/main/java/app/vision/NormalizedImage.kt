/*
 * Converts a bitmap's RGB pixels into a direct buffer of per-channel normalized floats, computed
 * as (value - mean) / std, and hands that buffer out ready to read from its start.
 */
package app.vision

import android.graphics.Bitmap
import java.nio.ByteBuffer
import java.nio.ByteOrder

class NormalizedImage(private val width: Int, private val height: Int, private val imageData: ByteBuffer) {
    constructor(bitmap: Bitmap, mean: Float, std: Float) :
            this(bitmap, Vector3(mean, mean, mean), Vector3(std, std, std))

    constructor(bitmap: Bitmap, mean: Vector3, std: Vector3) :
            this(bitmap.width, bitmap.height, toNormalizedBuffer(bitmap, mean, std))

    companion object {
        // Each channel is taken from the ARGB int by shift and mask, and alpha is dropped. Floats
        // are written in pixel order as R, G, B. With mean 127.5 and std 127.5, a red of 255
        // becomes 1.0 and a red of 0 becomes -1.0.
        private fun toNormalizedBuffer(bitmap: Bitmap, mean: Vector3, std: Vector3): ByteBuffer {
            val pixelCount = bitmap.width * bitmap.height
            val pixels = IntArray(pixelCount)
            bitmap.getPixels(
                    pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            // 3 floats per RGB pixel, one per channel
            val floatBuffer = ByteBuffer.allocateDirect(
                    bitmap.width * bitmap.height * 3 * java.lang.Float.BYTES
            )
            floatBuffer.order(ByteOrder.nativeOrder())

            var ix = 0
            while (ix < pixelCount) {
                val p = pixels[ix++]
                val r = (p shr 16) and 0xFF
                val g = (p shr 8) and 0xFF
                val b = p and 0xFF
                floatBuffer.putFloat((r - mean.x) / std.x)
                floatBuffer.putFloat((g - mean.y) / std.y)
                floatBuffer.putFloat((b - mean.z) / std.z)
            }
            return floatBuffer
        }
    }

    /**
     * Rewinding resets the position that the puts left at the end, so readers start at the first
     * float.
     */
    fun getBuffer(): ByteBuffer = imageData.rewind() as ByteBuffer
}
