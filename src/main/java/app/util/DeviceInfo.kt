package app.util

import android.os.Build

/**
 * Retrieve information about the device.
 */
object DeviceInfo {
    /**
     * Returns the end-user-visible model name that the platform reports for this device.
     */
    fun getModel(): String = Build.MODEL
}
