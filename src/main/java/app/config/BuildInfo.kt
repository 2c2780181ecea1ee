package app.config

/**
 * Version of this library and whether it runs as a debug build (system property "sdk.debug").
 */
object BuildInfo {
    private const val SDK_VERSION = "1.0.0"

    fun getSdkVersion(): String = SDK_VERSION

    fun isDebug(): Boolean = System.getProperty("sdk.debug") == "true"
}
