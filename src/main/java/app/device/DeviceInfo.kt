/*
 * Reads device facts from the runtime and build constants on each call, caching nothing.
 */
package app.device

import android.os.Build

class DeviceInfo {
    fun getProcessorCount(): Int {
        return Runtime.getRuntime().availableProcessors()
    }

    fun getPlatformName(): String {
        return "Android"
    }

    fun getOsVersion(): String {
        return Build.VERSION.RELEASE
    }

    fun getTotalMemory(): Long {
        // The runtime's current heap size, not physical device RAM.
        return Runtime.getRuntime().totalMemory()
    }

    fun getSdkVersionName(): String {
        return "android-${Build.VERSION.SDK_INT}"
    }
}
