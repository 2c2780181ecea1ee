package media

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SCTP stream counts: MIS, the most incoming streams, and OS, the outgoing streams asked for.
 */
@Serializable
class StreamCount(
    @SerialName("MIS") val numMIS: Int,
    @SerialName("OS") val maxNumerOfOutGoingStreams: Int
)
