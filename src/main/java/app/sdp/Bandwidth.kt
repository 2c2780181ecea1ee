/*
 * Serializable pair of a bandwidth type string and an integer limit, read from JSON keys type and
 * limit.
 */
package app.sdp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
@SerialName("io.example.media.handlers.sdp.Bandwidth")
class Bandwidth(
    @JsonNames("type")
    val type: String, @JsonNames("limit")
    val limit: Int
)
