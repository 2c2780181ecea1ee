/*
 * Checks that NormalizedImage writes each pixel as red, green and blue floats, each computed as
 * (value - mean) / std with that channel's own mean and std.
 */
package app.vision

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class NormalizedImageTest {
    @Test
    fun eachChannelUsesItsOwnMeanAndStdInRgbOrder() {
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        bitmap.setPixel(0, 0, Color.rgb(200, 100, 50))
        val buffer = NormalizedImage(bitmap, Vector3(100f, 50f, 0f), Vector3(2f, 1f, 5f)).getBuffer()
        // Red is (200 - 100) / 2 = 50, green is (100 - 50) / 1 = 50, and blue is (50 - 0) / 5 =
        // 10.
        assertEquals(50f, buffer.getFloat(), 0f)
        assertEquals(50f, buffer.getFloat(), 0f)
        assertEquals(10f, buffer.getFloat(), 0f)
    }
}
