package io.evbenor.webrtc

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.net.Uri

/**
 * The application context the engine needs; set at app start by [ApplicationContextProvider],
 * before WebRtc.initialize runs.
 */
object ApplicationContextHolder {
  lateinit var context: Context
}

/**
 * Declared in the manifest so that it is created with the application: it only records the
 * application context, and serves no data.
 */
class ApplicationContextProvider : ContentProvider() {
  override fun onCreate(): Boolean {
    ApplicationContextHolder.context = context!!.applicationContext
    return true
  }

  override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?) = null
  override fun getType(uri: Uri): String? = null
  override fun insert(uri: Uri, values: ContentValues?): Uri? = null
  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
  override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
