/*
 * Internal serializable payload of IP location details, where every field defaults to an empty
 * string when missing.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The Kotlin property location reads the serialized key loc.
 */
@Serializable
internal data class IpDetailsResponsePayload(
    @SerialName("city") val city: String = "",
    @SerialName("country") val country: String = "",
    @SerialName("region") val region: String = "",
    @SerialName("loc") val location: String = "",
    @SerialName("timezone") val timezone: String = "",
    @SerialName("ip") val ip: String = "",
    @SerialName("postal") val postal: String = "",
)
