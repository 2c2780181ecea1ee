/*
 * Serializable map from each SDP line type to its grammar rules.
 */
package sdp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.evbenor.media.utils.sdp.SDPWrapper")
data class SDPWrapper(val data: Map<String, List<GrammarRule>>)
