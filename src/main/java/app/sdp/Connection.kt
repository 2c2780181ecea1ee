/*
 * Serializable record of an SDP connection entry: a version number and an IP address string.
 */
package app.sdp

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@OptIn(ExperimentalSerializationApi::class)
@Serializable
class Connection(@JsonNames("version") val version: Int, @JsonNames("ip") val ip: String)
