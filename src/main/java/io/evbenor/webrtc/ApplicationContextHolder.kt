package io.evbenor.webrtc

import android.content.Context

/**
 * The application context the engine needs; the host sets it once before WebRtc.initialize runs.
 */
object ApplicationContextHolder {
  lateinit var context: Context
}
