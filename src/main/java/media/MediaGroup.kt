/*
 * Serializable group that pairs a type with its mids, which are kept as one string rather than a
 * list.
 */
package media

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
@SerialName("io.evbenor.media.Group")
class MediaGroup(
    @JsonNames("type")
    val type: String,
    @JsonNames("mids")
    var mids: String
)
