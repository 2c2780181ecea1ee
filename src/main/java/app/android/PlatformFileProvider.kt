/*
 * Declares what the meeting code takes from the host: its Activity and Application, device, OS and
 * battery facts and a UTC timestamp as strings, plus UI-thread dispatch, URL encoding, file
 * lookup, time formatting and crash handling.
 */
package app.android

import android.app.Activity
import android.app.Application

/**
 * Files, time, device and crash handling of the host platform.
 */
interface PlatformFileProvider {
    val activity: Activity
    val application: Application
    val platformName: String
    val batteryLevel: String
    val deviceModel: String
    val deviceInfo: String
    val osName: String
    val osVersion: String
    val sdkName: String
    val utcTimestamp: String

    fun runOnUiThread(runnable: () -> Unit)
    fun urlEncode(stringToEncode: String): String
    fun getPlatformFile(path: String): PlatformFile?
    fun formatTime(timeMs: Long): String
    fun installCrashHandler()
}
