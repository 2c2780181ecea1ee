/*
 * Loads native "yuv" library once, exposing NV21-to-ABGR conversion through a singleton.
 */
package io.github.dalvetro.libyuv

internal class Yuv private constructor() {
  companion object {
    @JvmStatic
    val instance = Yuv()

    init {
      System.loadLibrary("yuv")
    }
  }

  external fun nv21ToAbgr(nv21: ByteArray, abgr: ByteArray, width: Int, height: Int)
}
