/*
 * Supplies Android-backed platform services from a single Activity: running work on its UI thread,
 * URL-encoding, loading a file from disk into a PlatformFile with a MIME type guessed from its
 * extension, formatting times, and reporting device, OS, battery and SDK strings. Every getter
 * recomputes its value on each read, so nothing is cached between calls. installCrashHandler wraps
 * whatever default uncaught-exception handler exists when it is called, logging first and then
 * delegating to that handler.
 */
package app.android

import android.app.Activity
import android.app.Application
import android.os.BatteryManager
import android.os.Build
import android.webkit.MimeTypeMap
import androidx.core.content.ContextCompat
import java.io.File
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import observability.DyteLogger

class AndroidPlatform(override val activity: Activity) : PlatformFileProvider {

    override fun runOnUiThread(runnable: () -> Unit) {
        activity.runOnUiThread(runnable)
    }
    override val application: Application
        get() = activity.application
    override fun urlEncode(stringToEncode: String): String {
        return URLEncoder.encode(stringToEncode, "UTF-8")
    }
    /**
     * Reads the whole file into memory. Any exception, such as a missing or unreadable path, is
     * logged and turned into null, so callers must handle a null result.
     */
    override fun getPlatformFile(path: String): PlatformFile? {
        return try {
            val file = File(path)
            // This is null when the extension is empty or unknown to MimeTypeMap, and that null is
            // passed straight into PlatformFile.
            val mediaType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                file.extension
            )
            val name = file.name
            val bytes = file.readBytes()
            val size = file.length()
            PlatformFile(name, bytes, size, mediaType)
        } catch (e: Exception) {
            DyteLogger.errorWithException(
                "DyteAndroidPlatform" + " | " + "getPlatformFile" + "| path=" + path,
                e
            )
            null
        }
    }

    override fun formatTime(timeMs: Long): String {
        // Shows only hours and minutes in 24-hour form, in the device's default time zone; for
        // example, 14:05 for five past two in the afternoon.
        return SimpleDateFormat("HH:mm", Locale.US).format(Date(timeMs))
    }

    override val platformName: String
        get() = "android"
    override val batteryLevel: String
        get() {
            // requireNotNull throws IllegalArgumentException if the battery system service can't
            // be obtained.
            val batteryManager = requireNotNull(ContextCompat.getSystemService(activity, BatteryManager::class.java))
            // Battery capacity is a whole percentage, so the result looks like "87".
            return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                .toString()
        }
    override val deviceModel: String
        get() = Build.MODEL + " | " + Build.MANUFACTURER + " | " + Build.VERSION.SDK_INT
    override val deviceInfo: String
        get() = Build.MANUFACTURER + " | " + Build.MODEL
    override val osName: String
        get() = "android"
    override val osVersion: String
        get() = Build.VERSION.SDK_INT.toString()
    override val sdkName: String
        get() = "android-core"

    override fun installCrashHandler() {
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Calling this twice chains the handlers, because the second call captures the first
        // wrapper as the default, so each exception would be logged twice.
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            DyteLogger.errorWithException("unhandled_exception", e)
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e)
            }
        }
    }

    override val utcTimestamp: String
        get() {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", Locale.US)
            // Setting UTC makes the literal 'Z' suffix true; without it the time would be in the
            // device zone but still marked Z.
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            val date = Date()
            return dateFormat.format(date)
        }
}
