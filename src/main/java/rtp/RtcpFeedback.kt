/*
 * Serializable RTCP feedback entry; a missing parameter decodes as an empty string, a missing type
 * as null.
 */
package rtp

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@OptIn(ExperimentalSerializationApi::class)
@Serializable
@SerialName("io.evbenor.media.utils.RtcpFeedback")
class RtcpFeedback(
        @JsonNames("type") val type: String? = null,
        @JsonNames("parameter") var parameter: String? = ""
) {
    /**
     * Delegates to the generated serializer so it can be referenced as a named object.
     */
    object Serializer : KSerializer<RtcpFeedback> by RtcpFeedback.serializer()
}
