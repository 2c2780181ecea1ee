package callstats.events

import callstats.WebRtcTransportStats
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents statistics related to a transport.
 *
 * @property transportId The unique identifier of the transport.
 * @property consuming Indicates if the transport is used for consuming media.
 * @property producing Indicates if the transport is used for producing media.
 * @property stats The WebRTC transport statistics.
 */
@Serializable
@SerialName("io.evbenor.callstats.events.TransportStatistics")
public class TransportStatistics internal constructor(
    private val transportId: String?,
    private val consuming: Boolean?,
    private val producing: Boolean?,
    private val stats: WebRtcTransportStats?,
) {
    /**
     * @suppress
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TransportStatistics) return false

        // Every constructor field takes part, matching hashCode. Two instances whose fields are
        // all null are equal.
        if (transportId != other.transportId) return false
        if (consuming != other.consuming) return false
        if (producing != other.producing) return false
        if (stats != other.stats) return false

        return true
    }

    /**
     * @suppress
     */
    override fun hashCode(): Int {
        // Null fields count as 0, so an instance with every field null hashes to 0. The same four
        // fields that equals compares are combined here, so equal instances hash alike.
        var result = transportId?.hashCode() ?: 0
        result = 31 * result + (consuming?.hashCode() ?: 0)
        result = 31 * result + (producing?.hashCode() ?: 0)
        result = 31 * result + (stats?.hashCode() ?: 0)
        return result
    }

    /**
     * @suppress
     */
    override fun toString(): String = "TransportStatistics(transportId=$transportId, consuming=$consuming, producing=$producing, stats=$stats)"
}
