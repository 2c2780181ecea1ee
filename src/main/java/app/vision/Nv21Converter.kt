/*
 * Turns an NV21 byte frame into an ARGB_8888 Bitmap with RenderScript's YUV-to-RGB intrinsic. The
 * bytes are copied into a one-dimensional input allocation, and RGBA pixels are read from a
 * width-by-height output allocation.
 */
package app.vision

import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicYuvToRGB
import android.renderscript.Type
import android.util.Size

class Nv21Converter(
    private val width: Int,
    private val height: Int,
    private val nv21Bytes: ByteArray
) {
    private val size: Size = Size(width, height)

    fun toBitmap(renderScript: RenderScript): Bitmap {
        // The input type is a flat U8 array sized to the whole byte array, so width and height
        // only shape the output type.
        val yuvType: Type = Type.Builder(renderScript, Element.U8(renderScript))
                .setX(nv21Bytes.size)
                .create()
        val inputAllocation: Allocation = Allocation.createTyped(
                renderScript, yuvType, Allocation.USAGE_SCRIPT
        )
        inputAllocation.copyFrom(nv21Bytes)
        val rgbType: Type.Builder = Type.Builder(renderScript, Element.RGBA_8888(renderScript))
                .setX(width)
                .setY(height)

        val outputAllocation = Allocation.createTyped(renderScript, rgbType.create())

        val nv21ToRgb = ScriptIntrinsicYuvToRGB.create(renderScript, Element.RGBA_8888(renderScript))
        nv21ToRgb.setInput(inputAllocation)
        nv21ToRgb.forEach(outputAllocation)


        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        outputAllocation.copyTo(bitmap)

        // These releases come after copyTo has filled the bitmap with the converted pixels.
        yuvType.destroy()
        inputAllocation.destroy()
        outputAllocation.destroy()
        nv21ToRgb.destroy()
        return bitmap
    }
}
