package callstats

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Location of this device as the location service reports it; empty when unknown.
 */
@Serializable
data class IpDetails(
    @SerialName("city") val city: String = "",
    @SerialName("country") val country: String = "",
    @SerialName("region") val region: String = "",
    @SerialName("loc") val location: String = "",
    @SerialName("timezone") val timezone: String = "",
    @SerialName("ip") val ip: String = "",
    @SerialName("postal") val postal: String = "",
)
