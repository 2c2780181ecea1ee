/*
 * Serializable SCTP settings, where port falls back to 5000 when absent, while OS, MIS and
 * maxMessageSize must be present.
 */
package media

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
class SctpParameters(
    @JsonNames("port")
    val port: Int=5000,
    @JsonNames("OS")
    private val os: Int,
    @JsonNames("MIS")
    private val mis: Int,
    @JsonNames("maxMessageSize")
    val maxMessageSize:Int
) {
}
