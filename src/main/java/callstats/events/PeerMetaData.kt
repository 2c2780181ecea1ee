package callstats.events

import kotlinx.serialization.Serializable

/**
 * The joining peer's environment and device; CallStats fills it before sending.
 */
@Serializable
class PeerMetaData(
    var environmentId: String? = null,
    val device: DeviceMetaData = DeviceMetaData()
) {
    @Serializable
    class DeviceMetaData(
        var active: Boolean = false,
        var platformName: String? = null,
        var osVersion: String? = null,
        var sdkVersion: String? = null,
        var processorCount: Int? = null,
        var totalMemory: Long? = null
    )
}
