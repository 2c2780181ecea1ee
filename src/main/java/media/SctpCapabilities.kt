/*
 * Serializable SCTP stream count, read and written under the JSON key numStreams.
 */
package media

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
class SctpCapabilities(
    @SerialName("numStreams")
    @JsonNames("numStreams")
    val numStreams: StreamCount
)
