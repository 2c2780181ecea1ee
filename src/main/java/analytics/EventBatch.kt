package analytics

import callstats.events.MeetingInfo
import kotlinx.serialization.Serializable

/**
 * One upload to the collector: the events and the token of the peer that sends them.
 */
@Serializable
data class EventBatch(
    val payload: MeetingInfo,
    val authToken: String
)
